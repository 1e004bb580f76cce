/*
 * Adapter callback for a delete request from a map row: it undoes the edit mode set by
 * HomeEditModeClickListener, refreshes the map area, then opens the delete confirmation for that
 * map head id.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.quadanex.cleanrobot.adapter.MapListAdapter;

class HomeMapListListener implements MapListAdapter.MapActionListener {
    final HomeFragment homeFragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;

    HomeMapListListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        this.homeFragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }

    /**
     * Leaves edit mode and restores the buttons before asking to confirm deletion of mapHeadId.
     */
    @Override
    public void onDelete(int mapHeadId) {
        this.editText.setVisibility(View.VISIBLE);
        this.addNewText.setVisibility(View.VISIBLE);
        this.doneText.setVisibility(View.GONE);
        this.homeFragment.mapListAdapter.setEditMode(false);
        this.homeFragment.mapListAdapter.notifyDataSetChanged();
        // The map UI is refreshed before the dialog opens, so the dialog appears over the normal
        // list rather than the edit layout.
        this.homeFragment.refreshMapUi();
        this.homeFragment.showDeleteMapDialog(mapHeadId);
    }
}
