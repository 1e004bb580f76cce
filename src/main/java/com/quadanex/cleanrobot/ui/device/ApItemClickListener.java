/*
 * Connects to the access point the user picks from the list dialog. If no scan results remain, it
 * ends the activity with its connect mode as the error.
 */
package com.quadanex.cleanrobot.ui.device;

import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;

class ApItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityDeviceConnect activity;

    ApItemClickListener(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        if (this.activity.scanResults.isEmpty()) {
            ActivityDeviceConnect activityDeviceConnect = this.activity;
            activityDeviceConnect.finishWithError(activityDeviceConnect.connectMode);
            return;
        }
        // The clicked position is used directly as an index into scanResults, so the list must
        // show the same entries in the same order.
        this.activity.connectToAp((ScanResult) this.activity.scanResults.get(index));
    }
}
