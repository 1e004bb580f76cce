/*
 * Runnable that asks the native layer for the device-control version of the device in
 * AppState.recordId; UpgradeSuccessRunnable calls it directly after an upgrade succeeds.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

class DeviceCtrlVersionRunnable implements Runnable {
    final BaseActivity activity;

    DeviceCtrlVersionRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        NativeCaller.DeviceCtrlVersion(AppState.recordId);
    }

}
