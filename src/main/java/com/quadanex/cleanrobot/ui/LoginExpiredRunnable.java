/*
 * Runnable for an expired login: it shows a "log in again" message through the loading manager,
 * then logs the user out.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class LoginExpiredRunnable implements Runnable {

    final BaseActivity activity;

    LoginExpiredRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The message is shown before logout so it is displayed while the logout proceeds.
        LoadingManager
                .getInstance()
                .showLoading(activity.getResources().getString(R.string.login_expired_login_again));
        activity.logout();
    }
}
