/*
 * Handles the home screen's timed messages. Message 0 hides the loading view after a timeout, and
 * 3 shows the offline dialog. Message 2 polls device global info every 30 s. Message 4 checks
 * every 5 s whether status has been silent for more than 30 s. Cases 2 and 4 re-post themselves on
 * the fragment's uiHandler, so each keeps running until removed there.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

class HomeMessageHandler extends Handler {
    final HomeFragment fragment;

    HomeMessageHandler(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void handleMessage(Message message) {
        RobotLog.info("HomeFragment", "handleMessage : " + message);
        switch (message.what) {
            case 0:
                RobotLog.info("HomeFragment", "handleMessage : MSG_TIME_OUT");
                this.fragment.dismissLoadingDialog();
                return;
            case 3:
                this.fragment.showOfflineDialog();
                return;
            case 2:
                // With no record selected (id ≤ 0), the request is skipped but the next poll is
                // still scheduled.
                if (AppState.recordId > 0) {
                    NativeCaller.GetdeviceGlobalInfo(AppState.recordId);
                }
                // Removing any pending 2 first keeps at most one poll queued.
                this.fragment.uiHandler.removeMessages(2);
                this.fragment.uiHandler.sendEmptyMessageDelayed(2, 30000);
                return;
            case 4:
                if (this.fragment.uiHandler.hasMessages(4)) {
                    this.fragment.uiHandler.removeMessages(4);
                }
                // For example, with lastSyncTime at 100000 ms and now at 131000, delayTime is
                // 31000, which exceeds 30000 and marks the robot offline.
                long delayTime = System.currentTimeMillis() - this.fragment.lastSyncTime;
                RobotLog.info("HomeFragment", "handleMessage: MSG_CHECK_DEVICE_STATUS --> " + delayTime);
                // No status for 30 s: mark the robot offline and select the device again
                if (delayTime > 30000) {
                    this.fragment.setRobotStatus(0);
                    NativeCaller.SelectedDeviceId(AppState.recordId);
                }
                this.fragment.uiHandler.sendEmptyMessageDelayed(4, 5000);
                return;
            default:
                return;
        }
    }
}
