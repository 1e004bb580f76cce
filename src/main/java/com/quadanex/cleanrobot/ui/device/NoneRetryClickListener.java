/*
 * Retry button handler for the no-device screen; each click requests the bound device list again.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class NoneRetryClickListener implements View.OnClickListener {
    final ActivityDeviceNone activity;

    NoneRetryClickListener(ActivityDeviceNone activityDeviceNone) {
        this.activity = activityDeviceNone;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.requestBindDevices();
    }
}
