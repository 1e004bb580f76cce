/*
 * Takes the device list emitted by DeviceStatusObservable and copies each matching device's status
 * and power value onto the shared BridgeService.sDevices entries. It then redraws the list and
 * updates the select text. The recorded device is left alone here; BatteryRefresher writes its
 * power value.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.util.AppState;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceStatusConsumer implements Consumer<ArrayList<Device>> {
    final DevicesFragment fragment;
    
    DeviceStatusConsumer(DevicesFragment devicesFragment) {
        this.fragment = devicesFragment;
    }
    @Override
    public void accept(ArrayList<Device> arrayList) {
        try {
            // A null or empty list leaves every device and the list view untouched.
            if (arrayList != null) {
                if (arrayList.size() != 0) {
                    Iterator<Device> iter = BridgeService.sDevices.iterator();
                    
                    while (iter.hasNext()) {
                        Device dev = iter.next();
                        
                        // Matching goes through Device's equals via contains and indexOf, so each
                        // match costs two more linear scans of the incoming list.
                        if (arrayList.contains(dev)) {
                            int state = ((Device) arrayList.get(arrayList.indexOf(dev))).getStatus();
                            int pwrval = ((Device) arrayList.get(arrayList.indexOf(dev))).getPowerValue();
                            
                            // The device with id AppState.recordId keeps its own status and power
                            // but is still logged below.
                            if (dev.getDevid() != AppState.recordId) {
                                dev.setStatus(state);
                                dev.setPowerValue(pwrval);
                                Log.i(DevicesFragment.TAG, "accept: ");
                            }
                            
                            RobotLog.info(DevicesFragment.TAG, "device : " + dev);
                        }
                    }
                    
                    if (this.fragment.deviceAdapter != null) {
                        this.fragment.deviceAdapter.notifyDataSetChanged();
                    }
                    
                    this.fragment.updateSelectTextVisibility();
                }
            }
        } catch (Exception exception) {
            // Any exception is logged and swallowed. Devices already updated keep their new
            // values, and the list is not redrawn.
            Log.e(DevicesFragment.TAG, new StringBuilder()
                    .append("syncDeviceStatus  Exception--->>> ")
                    .append(exception)
                    .toString());
        }
    }
}
