/*
 * Close button handler for the Wi-Fi configuration screen; like the back handler, it only finishes
 * the activity.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class WifiConfigCloseListener implements View.OnClickListener {
    final ActivityDeviceWifiConfig activity;

    WifiConfigCloseListener(ActivityDeviceWifiConfig activityDeviceWifiConfig) {
        this.activity = activityDeviceWifiConfig;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
