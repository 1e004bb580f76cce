package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Switches the plan list into edit mode and updates the buttons.
 */
class EditModeClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView addNewText;
    final TextView editText;
    final TextView doneText;

    /**
     * Hides Edit and shows Add new and Done. The adapter must be notified so the existing rows
     * redraw in edit mode.
     */
    @Override
    public void onClick(View v) {
        editText.setVisibility(View.GONE);
        addNewText.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.VISIBLE);
        fragment.planListAdapter.setEditMode(true);
        fragment.planListAdapter.notifyDataSetChanged();
    }

    /**
     * The argument order is edit, add new, done, which differs from the field order; call sites
     * must pass views in this order.
     */
    EditModeClickListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        fragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
}
