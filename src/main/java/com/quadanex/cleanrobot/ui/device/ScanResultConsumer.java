/*
 * Chooses the next step after a device access point scan from its count. A count of 0 fails with
 * the connect mode, exactly 1 connects to the first scan result, and any other count opens the
 * list dialog.
 */
package com.quadanex.cleanrobot.ui.device;

import android.net.wifi.ScanResult;

class ScanResultConsumer implements io.reactivex.functions.Consumer<Integer> {
    final ActivityDeviceConnect activity;

    ScanResultConsumer(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Integer num) {
        int scanSize = num.intValue();
        if (scanSize == 0) {
            this.activity.finishWithError(this.activity.connectMode);
        } else if (scanSize != 1) {
            this.activity.showWifiListDialog();
        } else if (this.activity.scanResults.isEmpty()) {
            ActivityDeviceConnect activityDeviceConnect = this.activity;
            activityDeviceConnect.finishWithError(activityDeviceConnect.connectMode);
        } else {
            this.activity.connectToAp((ScanResult) this.activity.scanResults.get(0));
        }
    }
}
