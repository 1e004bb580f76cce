/*
 * Handler that, on message 0, logs the timeout, drops any other queued 0 messages on the
 * fragment's handler and closes the loading dialog.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;

/**
 * 超时Handler，用于处理Loading超时
 */
class BaseTimeoutHandler extends Handler {
    final BaseFragment baseFragment;

    BaseTimeoutHandler(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            RobotLog.info(this.baseFragment.tag, "handleMessage : MSG_TIME_OUT");
            // Removing queued repeats keeps a second timeout from firing after the dialog is
            // already gone.
            this.baseFragment.handler.removeMessages(0);
            this.baseFragment.dismissLoadingDialog();
        }
    }
}
