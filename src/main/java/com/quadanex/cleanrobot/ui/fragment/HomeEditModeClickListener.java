/*
 * Click handler for the Edit button that switches the map list into edit mode;
 * HomeMapListListener.onDelete later reverses the same three visibility changes and the adapter
 * flag.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

class HomeEditModeClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;

    HomeEditModeClickListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        this.homeFragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }

    @Override
    public void onClick(View view) {
        // Enters edit mode: hides Edit, shows Add new and Done, and redraws the list.
        this.editText.setVisibility(View.GONE);
        this.addNewText.setVisibility(View.VISIBLE);
        this.doneText.setVisibility(View.VISIBLE);
        this.homeFragment.mapListAdapter.setEditMode(true);
        // Without this notify the visible rows keep their non-edit layout until some later redraw.
        this.homeFragment.mapListAdapter.notifyDataSetChanged();
    }
}
