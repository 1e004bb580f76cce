/*
 * Opens the system location-source settings for a result. Request code 2 is the value
 * ActivityDeviceWifiConfig's result handling must match when the user returns.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.view.View;

class LocationSettingsClickListener implements View.OnClickListener {
    final ActivityDeviceWifiConfig activity;

    LocationSettingsClickListener(ActivityDeviceWifiConfig activityDeviceWifiConfig) {
        this.activity = activityDeviceWifiConfig;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 2);
    }
}
