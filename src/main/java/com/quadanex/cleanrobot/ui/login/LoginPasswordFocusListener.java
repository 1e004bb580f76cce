/*
 * Enforces a six-character minimum on the login password. On focus loss the trimmed password sets
 * or clears the password error flag, and on focus gain the flag is cleared.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

import com.quadanex.cleanrobot.R;

class LoginPasswordFocusListener implements View.OnFocusChangeListener {

    private final ActivityLogin activity;

    LoginPasswordFocusListener(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.setPasswordError(false);
        } else {
            String password = activity.passwordEdit.getText().toString().trim();
            // Trimming comes first, so "  abc12 " counts as 5 characters and is rejected with the
            // length tip.
            if (password.length() < 6) {
                activity.setPasswordError(true);
                activity.setErrorTip(activity.getString(R.string.login_psw_length));
            } else {
                activity.setPasswordError(false);
            }
        }
    }
}
