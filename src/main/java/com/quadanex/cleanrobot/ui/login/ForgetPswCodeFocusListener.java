/*
 * Validates the verification code field of ActivityForgetPsw when it loses focus, and clears the
 * code error flag when it regains focus. A failed check also sets the activity's error tip.
 */
package com.quadanex.cleanrobot.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.quadanex.cleanrobot.R;

class ForgetPswCodeFocusListener implements View.OnFocusChangeListener {

    private final ActivityForgetPsw activity;

    ForgetPswCodeFocusListener(ActivityForgetPsw activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.setCodeError(false);
        } else {
            String code = activity.codeEdit.getText().toString().trim();
            // The length is measured after trimming, so "  12345 " counts as 5 characters and is
            // flagged.
            boolean invalid = TextUtils.isEmpty(code) || code.length() < 6;
            activity.setCodeError(invalid);
            if (invalid) {
                activity.setErrorTip(activity.getString(R.string.login_code_length));
            }
        }
    }
}
