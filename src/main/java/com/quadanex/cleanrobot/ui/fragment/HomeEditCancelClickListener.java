package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Leaves map edit mode: both labels are shown, the edit label is hidden, and the list is redrawn.
 */
class HomeEditCancelClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView firstTextView;
    final TextView secondTextView;
    final TextView editTextView;
    
    HomeEditCancelClickListener(HomeFragment fragment,
            TextView textView,
            TextView textView2,
            TextView textView3) {
        this.fragment = fragment;
        this.firstTextView = textView;
        this.secondTextView = textView2;
        this.editTextView = textView3;
    }
    @Override
    public void onClick(View view) {
        this.firstTextView.setVisibility(View.VISIBLE);
        this.secondTextView.setVisibility(View.VISIBLE);
        this.editTextView.setVisibility(View.GONE);
        // Edit mode is cleared before the notify, so the redraw sees it off.
        this.fragment.mapListAdapter.setEditMode(false);
        this.fragment.mapListAdapter.notifyDataSetChanged();
    }
}
