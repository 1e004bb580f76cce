/*
 * After each edit of the code field, stores the text in activity.code and clears the error tip. At
 * exactly six characters with type 0, it submits the account, the password and the code; otherwise
 * it moves the box highlight to the next position.
 */
package com.quadanex.cleanrobot.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class VerificationTextWatcher implements TextWatcher {

    final ActivityVerification activity;

    VerificationTextWatcher(ActivityVerification activity) {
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
        activity.code = s.toString();
        activity.showErrorTip("");
        // At six characters the boxes are not refreshed, and when type is anything other than 0,
        // nothing is sent. For example, "12345" selects the box at index 5, the sixth box.
        if (s.length() == 6) {
            if (activity.type == 0) {
                activity.submitVerification(activity.account, activity.password, activity.code);
            }
        } else {
            activity.updateCodeBoxes(true, activity.code.length());
        }
    }
}
