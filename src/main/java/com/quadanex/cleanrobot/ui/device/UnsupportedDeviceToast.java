/*
 * Runnable that shows a long toast telling the user the app does not support the device being
 * connected.
 */
package com.quadanex.cleanrobot.ui.device;

import android.widget.Toast;

class UnsupportedDeviceToast implements Runnable {
    final ActivityDeviceConnect activity;

    UnsupportedDeviceToast(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // java.lang.Runnable
    public void run() {
        Toast.makeText(this.activity, "App does not support this device", Toast.LENGTH_LONG).show();
    }
}
