package com.quadanex.cleanrobot.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the new password field clears its error state and hides the error tip.
 */
class NewPasswordWatcher implements TextWatcher {
    final ModifyPasswordFragment fragment;

    NewPasswordWatcher(ModifyPasswordFragment modifyPasswordFragment) {
        this.fragment = modifyPasswordFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updateNewState(false);
        fragment.showError("");
    }
}
