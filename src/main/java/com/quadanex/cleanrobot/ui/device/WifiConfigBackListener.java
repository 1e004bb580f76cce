/*
 * Back button handler for the Wi-Fi configuration screen that only finishes it, setting no result
 * here.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class WifiConfigBackListener implements View.OnClickListener {
    final ActivityDeviceWifiConfig activity;

    WifiConfigBackListener(ActivityDeviceWifiConfig activityDeviceWifiConfig) {
        this.activity = activityDeviceWifiConfig;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
