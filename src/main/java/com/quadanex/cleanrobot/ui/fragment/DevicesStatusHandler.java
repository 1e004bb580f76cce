/*
 * Handler that polls device status: each message 0 asks the fragment to request status and reposts
 * itself 10000 ms later, so polling runs until message 0 is removed.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;

class DevicesStatusHandler extends Handler {
    final DevicesFragment devicesFragment;

    DevicesStatusHandler(DevicesFragment devicesFragment) {
        this.devicesFragment = devicesFragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            RobotLog.info(DevicesFragment.TAG, "handleMessage MSG_UPDATE_STATUS");
            this.devicesFragment.requestDeviceStatus();
            sendEmptyMessageDelayed(0, 10000L);
        }
    }
}
