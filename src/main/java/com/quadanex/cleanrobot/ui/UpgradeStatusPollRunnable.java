/*
 * Runnable that acts on the native response after an upgrade request, but only while the activity
 * is still marked as updating. A zero result schedules a device re-selection on the dispatcher's
 * handler 45 seconds later and resets the stored "newVersion" preference to 0. Any other result
 * ends the upgrade at once: it cancels the timeout message, closes the loading dialog, clears
 * isUpdating and shows the failure message.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class UpgradeStatusPollRunnable implements Runnable {

    final BaseActivity activity;

    UpgradeStatusPollRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Returns early once the upgrade has ended, for example after the timeout in
        // UpgradeHandler already reported failure.
        if (!activity.isUpdating) return;
        if (activity.mResponse.getResult() == 0) {
            NativeCallDispatcher nc = NativeCallDispatcher.getInstance();
            // The success branch leaves the loading dialog open and the timeout armed.
            nc.getHandler().postDelayed(new DelayedSelectDeviceRunnable(this), 45000L);
            // Writes 0 under key "newVersion" in the "cleanRobot" preferences.
            SpUtil.putInt(activity.context, "cleanRobot", "newVersion", 0);
        } else {
            // Removing message 1 stops UpgradeHandler from reporting a second failure later.
            activity.handler.removeMessages(1);
            BaseActivity.accessCloseLoadingDialog(activity);
            activity.isUpdating = false;
            LoadingManager.getInstance().showLoading(activity.getString(R.string.setting_firmware_upgrade_failed));
        }
    }
}
