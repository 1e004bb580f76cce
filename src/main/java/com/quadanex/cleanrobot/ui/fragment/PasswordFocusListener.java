/*
 * Validates ModifyPasswordFragment's confirm field when focus leaves it, and clears the error
 * state when focus enters it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.R;

class PasswordFocusListener implements View.OnFocusChangeListener {

    final ModifyPasswordFragment fragment;

    PasswordFocusListener(final ModifyPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        boolean tooShort = false;
        if (hasFocus) {
            fragment.updateConfirmState(false);
        } else {
            // Always reads confirmEdit, not the view passed in; a trimmed length under 6, such as
            // "abc12", marks the field and shows the length message.
            if (fragment.confirmEdit.getText().toString().trim().length() < 6) {
                tooShort = true;
            }
            fragment.updateConfirmState(tooShort);
            if (tooShort) {
                fragment.showError(fragment.context.getString(R.string.login_psw_length));
            }
        }
    }
}
