/*
 * Each change to the watched field makes ActivityForgetPsw.updateSubmitButton check the submit
 * button again, once the edit is final. The before and on-change callbacks do nothing.
 */
package com.quadanex.cleanrobot.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class ForgetEmailWatcher implements TextWatcher {

    final ActivityForgetPsw activity;

    ForgetEmailWatcher(ActivityForgetPsw activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSubmitButton();
    }
}
