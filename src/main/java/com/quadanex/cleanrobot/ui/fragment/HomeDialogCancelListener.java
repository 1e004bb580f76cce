/*
 * Cancel listener holding the three header TextViews passed in by the fragment, resetting them
 * together with the plan adapter when the dialog is cancelled.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * On dialog cancel, leaves plan edit mode and puts Edit, Add new and Done back to normal
 * visibility.
 */
class HomeDialogCancelListener implements DialogInterface.OnCancelListener {
    final HomeFragment homeFragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;

    HomeDialogCancelListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        this.homeFragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.homeFragment.planListAdapter.setEditMode(false);
        // The redraw is needed so rows drop their edit controls once the flag is off.
        this.homeFragment.planListAdapter.notifyDataSetChanged();
        this.editText.setVisibility(View.VISIBLE);
        this.addNewText.setVisibility(View.VISIBLE);
        this.doneText.setVisibility(View.GONE);
        // Fragment data is refreshed last, after the list and buttons are back in their normal
        // state.
        this.homeFragment.refreshUiData();
    }
}
