package com.quadanex.cleanrobot.ui.login;

import android.view.View;

import com.quadanex.cleanrobot.R;

class ResetConfirmPasswordFocusListener implements View.OnFocusChangeListener {

    private final ActivityReset activity;

    ResetConfirmPasswordFocusListener(ActivityReset activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears the error; checking happens only on leaving the field.
        if (hasFocus) {
            activity.confirmErrorDispose(false);
        } else {
            String confirm = activity.confirmEdit.getText().toString().trim();
            // Uses the same trimmed 6-character minimum and tip as the password field; only the
            // length is checked here.
            if (confirm.length() < 6) {
                activity.confirmErrorDispose(true);
                activity.setTip(activity.getString(R.string.login_psw_length));
            } else {
                activity.confirmErrorDispose(false);
            }
        }
    }
}
