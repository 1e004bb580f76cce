/*
 * Runnable for a completed firmware upgrade that undoes FirmwareUpgradeClickListener's setup and
 * then refreshes the device-control version. It cancels the pending timeout, closes the loading
 * dialog, clears isUpdating and shows the success message.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class UpgradeSuccessRunnable implements Runnable {

    final BaseActivity activity;

    UpgradeSuccessRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without removing message 1 the timeout would still fire and report failure after this
        // success.
        activity.handler.removeMessages(1);
        BaseActivity.accessCloseLoadingDialog(activity);
        activity.isUpdating = false;
        LoadingManager.getInstance().showLoading(activity.getString(R.string.setting_firmware_upgrade_success));
        // run() is called directly, so the version request runs on this thread right away rather
        // than being posted.
        new DeviceCtrlVersionRunnable(activity).run();
    }
}
