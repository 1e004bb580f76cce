/*
 * Calls ActivityRegister.updateSubmitState in afterTextChanged, so every edit of the watched
 * field, typed or set from code, checks the submit state again. The other two callbacks are empty.
 */
package com.quadanex.cleanrobot.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterPasswordWatcher implements TextWatcher {

    final ActivityRegister activity;

    RegisterPasswordWatcher(ActivityRegister activity) {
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
        activity.updateSubmitState();
    }
}
