package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Stops cleaning first, then handles the plan item at this position with the three buttons; the
 * position and the buttons are fixed when the listener is built.
 */
class HomeCleanModeClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final int index;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;

    HomeCleanModeClickListener(HomeFragment fragment, int index, TextView editText, TextView addNewText, TextView doneText) {
        this.fragment = fragment;
        this.index = index;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Cleaning is stopped first, so the mode display changes only after the stop request.
        this.fragment.stopClean(this.fragment.activity);
        this.fragment.onPlanItemClick(this.index, this.editText, this.addNewText, this.doneText);
    }
}
