/*
 * Validates the login screen's email field when focus leaves it. A failure sets the account error
 * flag and the invalid-email tip, and a pass clears the flag; gaining focus also clears it.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.CommonUtil;

class LoginEmailFocusListener implements View.OnFocusChangeListener {

    private final ActivityLogin activity;

    LoginEmailFocusListener(ActivityLogin activity) {
        this.activity = activity;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.setAccountError(false);
        } else {
            String account = activity.accountEdit.getText().toString().trim();
            // Both CommonUtil checks must accept the trimmed text, so each focus loss leaves the
            // flag explicitly set or cleared.
            if(!(CommonUtil.looksLikeEmail(account) && CommonUtil.isValidEmail(account))) {
                activity.setAccountError(true);
                activity.setErrorTip(activity.getString(R.string.login_invalid_email));
            } else {
                activity.setAccountError(false);
            }
        }
    }
}
