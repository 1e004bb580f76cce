/*
 * Checks the email field of ActivityForgetPsw when it loses focus and clears the account error
 * flag when it regains focus. A failed check flags the account field and sets the invalid-email
 * tip.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.CommonUtil;

class ForgetPswEmailFocusListener implements View.OnFocusChangeListener {

    private final ActivityForgetPsw activity;

    ForgetPswEmailFocusListener(ActivityForgetPsw activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.setAccountError(false);
        } else {
            String account = activity.accountEdit.getText().toString().trim();
            // The trimmed text must pass both CommonUtil checks; failing either one marks it
            // invalid, and the flag is always written from this result.
            boolean invalid = !CommonUtil.looksLikeEmail(account) || !CommonUtil.isValidEmail(account);
            activity.setAccountError(invalid);
            if (invalid) {
                activity.setErrorTip(activity.getString(R.string.login_invalid_email));
            }
        }
    }
}
