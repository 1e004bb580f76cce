/*
 * Handler that, on message 0, drops any further queued 0 messages on the fragment's handler and
 * redraws the map adapter if it exists, so a burst of notify requests becomes one refresh.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;

class MapManageNotifyHandler extends Handler {
    final MapManageFragment mapManageFragment;

    MapManageNotifyHandler(MapManageFragment mapManageFragment) {
        this.mapManageFragment = mapManageFragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            RobotLog.info("MapManageFragment", "handleMessage : MSG_NOTIFY");
            this.mapManageFragment.handler.removeMessages(0);
            if (this.mapManageFragment.adapter != null) {
                this.mapManageFragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
