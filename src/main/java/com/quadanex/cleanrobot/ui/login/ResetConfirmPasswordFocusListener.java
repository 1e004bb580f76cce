/*
 * Applies the six-character minimum to the reset screen's confirm-password field. On focus loss
 * the trimmed text sets or clears the confirm error state and shows the length tip on failure; on
 * focus gain the state is cleared.
 */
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
        if (hasFocus) {
            activity.setConfirmErrorState(false);
        } else {
            String confirm = activity.mConfirmEdit.getText().toString().trim();
            // For example "12345" has 5 characters and is flagged, while "123456" clears the
            // state.
            if (confirm.length() < 6) {
                activity.setConfirmErrorState(true);
                activity.showErrorTip(activity.getString(R.string.login_psw_length));
            } else {
                activity.setConfirmErrorState(false);
            }
        }
    }
}
