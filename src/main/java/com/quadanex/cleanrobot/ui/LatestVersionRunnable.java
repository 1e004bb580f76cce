/*
 * Runnable that shows a loading-manager message saying the firmware is already up to date.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.LoadingManager;

class LatestVersionRunnable implements Runnable {
    final BaseActivity activity;

    LatestVersionRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        // AppState.status is read when this runs and fills the format argument of the
        // setting_firmware_is_latest_version string resource.
        LoadingManager
                .getInstance()
                .showLoading(activity.getString(R.string.setting_firmware_is_latest_version, AppState.status));
    }

}
