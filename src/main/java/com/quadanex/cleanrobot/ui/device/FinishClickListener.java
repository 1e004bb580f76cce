/*
 * Click listener that only finishes the device-connect activity, with no result or cleanup set
 * here.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ActivityDeviceConnect activity;

    FinishClickListener(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
