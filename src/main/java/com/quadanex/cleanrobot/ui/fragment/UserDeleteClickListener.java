/*
 * Click listener that starts the account deletion. It first shows the loading dialog with the
 * 10000 ms timeout, then calls NativeCaller.UserDeleteAccount with an empty argument.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class UserDeleteClickListener implements View.OnClickListener {
    final UserInfoFragment userInfoFragment;

    UserDeleteClickListener(UserInfoFragment userInfoFragment) {
        this.userInfoFragment = userInfoFragment;
    }

    public void onClick(View v) {
        this.userInfoFragment.showLoadingWithDefaultTimeout();
        NativeCaller.UserDeleteAccount("");
    }
}
