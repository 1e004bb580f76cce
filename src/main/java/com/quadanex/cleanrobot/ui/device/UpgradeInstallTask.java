/*
 * Runnable posted by ActivityUpgrade on the UI thread to switch to the installing state. The
 * installStarted flag lets only the first run set the installing text, fill the bar to 100 and
 * call startDeviceUpdate.
 */
package com.quadanex.cleanrobot.ui.device;

import com.quadanex.cleanrobot.R;

class UpgradeInstallTask implements Runnable {
    final ActivityUpgrade activity;

    UpgradeInstallTask(ActivityUpgrade activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.installStarted) {
            return;
        }
        activity.installStarted = true;
        activity.statusText.setText(activity.getText(R.string.device_installing));
        activity.progressBar.setProgress(100);
        activity.startDeviceUpdate();
    }
}
