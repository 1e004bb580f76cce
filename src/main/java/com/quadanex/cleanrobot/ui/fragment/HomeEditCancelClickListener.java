/*
 * Touches only the three buttons and the adapter, unlike HomeDialogCancelListener2, which also
 * calls refreshMapUi. The TextViews are the ones supplied at construction, so the same listener
 * always toggles those exact views.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Leaves map edit mode: Edit and Add new are shown, Done is hidden, and the list is redrawn.
 */
class HomeEditCancelClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;
    
    HomeEditCancelClickListener(HomeFragment fragment,
            TextView editText,
            TextView addNewText,
            TextView doneText) {
        this.fragment = fragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
    @Override
    public void onClick(View view) {
        this.editText.setVisibility(View.VISIBLE);
        this.addNewText.setVisibility(View.VISIBLE);
        this.doneText.setVisibility(View.GONE);
        // Edit mode is cleared before the redraw so notifyDataSetChanged rebinds rows in the
        // normal state.
        this.fragment.mapListAdapter.setEditMode(false);
        this.fragment.mapListAdapter.notifyDataSetChanged();
    }
}
