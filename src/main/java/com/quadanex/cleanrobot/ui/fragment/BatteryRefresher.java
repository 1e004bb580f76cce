/*
 * Reads the battery level from the fragment's latest response and writes it onto the currently
 * recorded device in the shared BridgeService device list. It then redraws the device list if the
 * adapter exists.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.util.AppState;

class BatteryRefresher implements Runnable {
    final DevicesFragment fragment;
    
    BatteryRefresher(DevicesFragment devicesFragment) {
        this.fragment = devicesFragment;
    }
    public void run() {
        int battery;
        // A missing response, info object or "battary" key raises a NullPointerException. The
        // value then falls back to 200, so the loop below still runs.
        try {
            battery = this.fragment.response.getInfo()
                    .get("battary")
                    .getAsInt();
        } catch (NullPointerException nullPointerException) {
            battery = 200;
            
        }
        
        // Only devices whose id equals AppState.recordId are updated. If none match, nothing
        // changes, but the adapter is still redrawn.
        for (Device dev : BridgeService.sDevices) {
            
            if (dev.getDevid() == AppState.recordId) {
                dev.setPowerValue(battery);
                RobotLog.info(DevicesFragment.TAG, "device : " + dev);
            }
        }
        
        if (this.fragment.deviceAdapter != null) {
            this.fragment.deviceAdapter.notifyDataSetChanged();
        }
    }
}
