/*
 * Runnable posted by ActivityUpgrade with one progress value and version. When run, it sets the
 * downloading status text, moves the bar to that value, which the caller has already clamped to
 * 0–100, and shows the version text.
 */
package com.quadanex.cleanrobot.ui.device;

import com.quadanex.cleanrobot.R;

class UpgradeProgressTask implements Runnable {
    final ActivityUpgrade activity;
    final int progress;
    final String version;


    UpgradeProgressTask(ActivityUpgrade activity, int progress, String version) {
        this.activity = activity;
        this.progress = progress;
        this.version = version;
    }

    @Override
    public void run() {
        activity.statusText.setText(activity.getText(R.string.device_downloading));
        activity.progressBar.setProgress(progress);
        activity.versionText.setText(version);
    }
}
