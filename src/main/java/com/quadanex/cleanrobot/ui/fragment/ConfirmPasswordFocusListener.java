/*
 * Checks newEdit on ModifyPasswordFragment when this field's focus changes. Gaining focus clears
 * the flag through updateNewState(false). Losing focus sets the flag and shows the length error
 * when the text is too short.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.R;

class ConfirmPasswordFocusListener implements View.OnFocusChangeListener {
    final ModifyPasswordFragment fragment;

    ConfirmPasswordFocusListener(ModifyPasswordFragment modifyPasswordFragment) {
        this.fragment = modifyPasswordFragment;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        boolean z = true;
        if (hasFocus) {
            this.fragment.updateNewState(false);
            return;
        }
        // Counts the trimmed text, so a length under 6 fails; " abc12 " counts as 5.
        if (this.fragment.newEdit.getText().toString().trim().length() >= 6) {
            z = false;
        }
        this.fragment.updateNewState(z);
        if (z) {
            this.fragment.showError(this.fragment.context.getString(R.string.login_psw_length));
        }
    }
}
