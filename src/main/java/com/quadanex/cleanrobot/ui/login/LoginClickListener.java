/*
 * Click listener built with the ActivityLogin it serves; its onClick body performs no action.
 */
package com.quadanex.cleanrobot.ui.login;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    private final ActivityLogin activity;

    LoginClickListener(ActivityLogin activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
    }

}
