package com.quadanex.cleanrobot.ui;

import com.dorrorix.util.RobotLog;

/**
 * The selected device was removed from the account: the device list is fetched again, and its
 * reply takes the user on (another device, or the no-device screen).
 */
class DeviceRemovedRunnable implements Runnable {
    final BaseActivity activity;

    DeviceRemovedRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        RobotLog.info(activity.tag, "device removed");
        new SyncDeviceListRunnable(activity).run();
    }
}
