/*
 * Runnable that shows the logout-failed text through the shared loading indicator on the no-device
 * screen.
 */
package com.quadanex.cleanrobot.ui.device;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class LogoutFailedRunnable implements Runnable {
    final ActivityDeviceNone activity;

    LogoutFailedRunnable(ActivityDeviceNone activityDeviceNone) {
        this.activity = activityDeviceNone;
    }

    @Override // java.lang.Runnable
    public void run() {
        LoadingManager.getInstance().showLoading(this.activity.getResources().getString(R.string.login_user_logout_failed));
    }
}
