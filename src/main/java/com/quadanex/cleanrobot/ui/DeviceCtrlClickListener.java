/*
 * Click handler that writes an info log line under the activity's tag and then logs the user out
 * through the activity.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

import com.dorrorix.util.RobotLog;

class DeviceCtrlClickListener implements View.OnClickListener {
    final BaseActivity activity;

    DeviceCtrlClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        RobotLog.info(activity.tag, "showDeviceCtrlDialog");
        activity.logout();
    }

}
