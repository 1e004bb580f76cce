/*
 * Performs the same button and adapter reset as HomeEditCancelClickListener, plus a refreshMapUi
 * call. A cancelled dialog therefore leaves the list as pressing cancel would, with the map view
 * refreshed too.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * On dialog cancel, restores the buttons, refreshes the map UI, and leaves edit mode with a redraw.
 */
class HomeDialogCancelListener2 implements DialogInterface.OnCancelListener {
    final HomeFragment fragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;
    
    HomeDialogCancelListener2(HomeFragment homeFragment,
            TextView editText,
            TextView addNewText,
            TextView doneText) {
        this.fragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.editText.setVisibility(View.VISIBLE);
        this.addNewText.setVisibility(View.VISIBLE);
        this.doneText.setVisibility(View.GONE);
        this.fragment.refreshMapUi();
        // Edit mode is switched off before notifyDataSetChanged, so the redraw already uses the
        // non-edit state.
        this.fragment.mapListAdapter.setEditMode(false);
        this.fragment.mapListAdapter.notifyDataSetChanged();
    }
}
