package com.quadanex.cleanrobot.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * On dialog cancel, restores the labels, refreshes the map UI, and leaves edit mode with a redraw.
 */
class HomeDialogCancelListener2 implements DialogInterface.OnCancelListener {
    final HomeFragment fragment;
    final TextView firstTextView;
    final TextView secondTextView;
    final TextView editTextView;
    
    HomeDialogCancelListener2(HomeFragment homeFragment,
            TextView textView,
            TextView textView2,
            TextView textView3) {
        this.fragment = homeFragment;
        this.firstTextView = textView;
        this.secondTextView = textView2;
        this.editTextView = textView3;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.firstTextView.setVisibility(View.VISIBLE);
        this.secondTextView.setVisibility(View.VISIBLE);
        this.editTextView.setVisibility(View.GONE);
        // The map UI is refreshed before edit mode is cleared.
        this.fragment.refreshMapUi();
        this.fragment.mapListAdapter.setEditMode(false);
        this.fragment.mapListAdapter.notifyDataSetChanged();
    }
}
