/*
 * Click listener that, on each click, calls startScanDeviceAp on the ActivityDeviceConnect it
 * holds.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class DeviceConnectSettingsListener implements View.OnClickListener {
    final ActivityDeviceConnect activity;

    DeviceConnectSettingsListener(ActivityDeviceConnect activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startScanDeviceAp();
    }
}
