/*
 * Reacts to a connect result. A value of 0 ends the activity with its connect mode as the error,
 * and any other value is ignored.
 */
package com.quadanex.cleanrobot.ui.device;

class ConnectRetryConsumer implements io.reactivex.functions.Consumer<Integer> {
    final ActivityDeviceConnect activity;

    ConnectRetryConsumer(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Integer num) {
        if (num.intValue() == 0) {
            ActivityDeviceConnect activityDeviceConnect = this.activity;
            activityDeviceConnect.finishWithError(activityDeviceConnect.connectMode);
        }
    }
}
