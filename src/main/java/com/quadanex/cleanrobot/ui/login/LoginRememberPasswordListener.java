/*
 * Stores the remember-password checkbox state. Each change writes the checked boolean through
 * SpUtil under key user_rember_password in the appConfigue preferences.
 */
package com.quadanex.cleanrobot.ui.login;

import android.widget.CompoundButton;

import com.quadanex.cleanrobot.util.SpUtil;

class LoginRememberPasswordListener implements CompoundButton.OnCheckedChangeListener {

    private final ActivityLogin activity;

    LoginRememberPasswordListener(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SpUtil.putBoolean(activity, "appConfigue", "user_rember_password", isChecked);
    }
}
