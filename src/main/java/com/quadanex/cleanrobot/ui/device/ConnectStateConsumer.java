/*
 * Applies a connect state to the screen. A value of 1 starts the timeout and shows the automatic
 * layout at progress step 1, -1 shows the configuration-failed dialog, and other values do
 * nothing.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class ConnectStateConsumer implements io.reactivex.functions.Consumer<Integer> {
    final ActivityDeviceConnect activity;

    ConnectStateConsumer(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Integer num) {
        int value = num.intValue();
        if (value == 1) {
            // Message 0 is what ConnectTimeoutHandler treats as a timeout, so onConnectFailed runs
            // after 120000 ms unless the message is removed.
            this.activity.timeoutHandler.sendEmptyMessageDelayed(0, 120000L);
            // The manual layout is swapped for the automatic one.
            this.activity.manuallyLayout.setVisibility(View.GONE);
            this.activity.autoLayout.setVisibility(View.VISIBLE);
            this.activity.updateProgress(1);
        } else if (value == -1) {
            this.activity.showConfigFailedDialog();
        }
    }
}
