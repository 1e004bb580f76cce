/*
 * Handler for the connect screen's delayed messages. It logs each message, and only what == 0, the
 * timeout queued when automatic connect starts, makes the activity report a failed connection.
 */
package com.quadanex.cleanrobot.ui.device;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;

class ConnectTimeoutHandler extends Handler {
    final ActivityDeviceConnect activity;

    ConnectTimeoutHandler(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        StringBuilder sb = new StringBuilder();
        sb.append("handleMessage : ");
        sb.append(message);
        RobotLog.info("ActivityDeviceConnect", sb.toString());
        if (message.what == 0) {
            RobotLog.info("ActivityDeviceConnect", "handleMessage : MSG_TIME_OUT");
            this.activity.onConnectFailed();
        }
    }
}
