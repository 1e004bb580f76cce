package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Leaves edit mode of the plan list and restores the buttons.
 */
class CancelPlanClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView editText;
    final TextView doneText;
    final TextView addNewText;

    /**
     * Leaves edit mode, shows Edit and Add new and hides Done. The adapter must be notified so the
     * rows redraw.
     */
    @Override
    public void onClick(View v) {
        fragment.planListAdapter.setEditMode(false);
        fragment.planListAdapter.notifyDataSetChanged();
        editText.setVisibility(View.VISIBLE);
        addNewText.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.GONE);
    }

    /**
     * The argument order is edit, add new, done; call sites must match it.
     */
    CancelPlanClickListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        fragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
}
