/*
 * Closes the settings loading dialog when it receives message 1 and ignores other message codes;
 * the delay is set by whatever code sends the message.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;

class SettingsTimeoutHandler extends Handler {
    final SettingsFragment settingsFragment;

    SettingsTimeoutHandler(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            RobotLog.info("SettingsFragment", "handleMessage : MSG_TIME_OUT");
            this.settingsFragment.dismissLoadingDialog();
        }
    }
}
