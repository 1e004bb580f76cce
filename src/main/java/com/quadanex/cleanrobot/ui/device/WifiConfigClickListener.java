/*
 * Click listener that calls openAppSettings on the Wi-Fi configuration activity it was built with.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class WifiConfigClickListener implements View.OnClickListener {
    final ActivityDeviceWifiConfig activity;

    WifiConfigClickListener(ActivityDeviceWifiConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAppSettings();
    }
}
