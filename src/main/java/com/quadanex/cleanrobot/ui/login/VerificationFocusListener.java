/*
 * Refreshes the code boxes whenever the code field gains or loses focus. With focus, the box at
 * the next input position is selected and the cursor moves to the end. Without focus, the value -1
 * leaves every box unselected but still enabled.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

class VerificationFocusListener implements View.OnFocusChangeListener {

    final ActivityVerification activity;

    VerificationFocusListener(ActivityVerification activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.code = activity.codeEdit.getText().toString();
        int code = -1;
        if (hasFocus) {
            code = activity.code.length();
        }
        activity.updateCodeBoxes(true, code);
        if (hasFocus) {
            activity.codeEdit.setSelection(activity.code.length());
        }
    }
}
