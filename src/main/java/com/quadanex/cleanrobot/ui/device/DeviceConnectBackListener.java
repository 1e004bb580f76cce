/*
 * Click listener that closes the ActivityDeviceConnect it was built with by calling finish on it.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class DeviceConnectBackListener implements View.OnClickListener {
    final ActivityDeviceConnect activity;

    DeviceConnectBackListener(ActivityDeviceConnect activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
