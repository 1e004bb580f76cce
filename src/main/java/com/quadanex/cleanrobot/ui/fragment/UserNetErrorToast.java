/*
 * Runnable that shows the check-your-network message for the user info fragment, resolving the
 * text from the fragment's context when it runs.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class UserNetErrorToast implements Runnable {
    final UserInfoFragment parent;

    UserNetErrorToast(UserInfoFragment userInfoFragment) {
        this.parent = userInfoFragment;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.parent.context.getString(R.string.please_check_net));
    }
}
