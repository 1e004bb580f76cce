/*
 * Checks the reset screen's new password on focus loss against the six-character minimum. The
 * error state is set or cleared and the length tip is shown on failure; gaining focus clears the
 * state.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

import com.quadanex.cleanrobot.R;

class ResetPasswordFocusListener implements View.OnFocusChangeListener {

    private final ActivityReset activity;

    ResetPasswordFocusListener(ActivityReset activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.setPasswordErrorState(false);
        } else {
            String password = activity.mPasswordEdit.getText().toString().trim();
            // Trimming comes before the length test, so "  abcd1 " counts as 5 characters and
            // fails.
            if (password.length() < 6) {
                activity.setPasswordErrorState(true);
                activity.showErrorTip(activity.getString(R.string.login_psw_length));
            } else {
                activity.setPasswordErrorState(false);
            }
        }
    }
}
