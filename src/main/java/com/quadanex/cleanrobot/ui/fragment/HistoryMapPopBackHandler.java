/*
 * Pops the history map fragment's back stack when it receives message 1 and ignores all other
 * message codes, so the back step can be sent with a delay or removed before it fires.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.dorrorix.util.RobotLog;

class HistoryMapPopBackHandler extends Handler {
    final HistoryMapFragment historyMapFragment;

    HistoryMapPopBackHandler(HistoryMapFragment fragment) {
        this.historyMapFragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            RobotLog.info("HistoryMapFragment", "handleMessage : MSG_POP_BACK_STACK");
            this.historyMapFragment.getFragmentManager().popBackStack();
        }
    }
}
