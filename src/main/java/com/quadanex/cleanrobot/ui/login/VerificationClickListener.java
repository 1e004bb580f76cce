/*
 * Runs when the code field is tapped. It copies the field's text into activity.code, selects the
 * box at the next input position and moves the cursor to the end. For example, with "12" typed,
 * the third box is highlighted.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

class VerificationClickListener implements View.OnClickListener {

    final ActivityVerification activity;

    VerificationClickListener(ActivityVerification activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.code = activity.codeEdit.getText().toString();
        activity.updateCodeBoxes(true, activity.code.length());
        activity.codeEdit.setSelection(activity.code.length());
    }
}
