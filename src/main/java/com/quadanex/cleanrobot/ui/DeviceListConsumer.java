/*
 * Consumer for the device list built by DeviceListSource, deciding which screen comes next: no
 * devices leads to the empty-device activity, otherwise the shared device list is replaced, a
 * default device is chosen and the main activity is started.
 */
package com.quadanex.cleanrobot.ui;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

class DeviceListConsumer implements Consumer<ArrayList> {
    final BaseActivity activity;

    DeviceListConsumer(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void accept(ArrayList arrayList) {
        // Null and empty are treated alike, so a parse failure upstream, which yields an empty
        // list, also ends on the empty-device screen.
        if (arrayList == null || arrayList.size() == 0) {
            activity.startDeviceNoneActivity();
        } else {
            // Clearing before addAll replaces the shared static list instead of appending
            // duplicates; it is filled before chooseDefaultDevice and startMainActivity run.
            BridgeService.sDevices.clear();
            BridgeService.sDevices.addAll(arrayList);

            activity.chooseDefaultDevice();

            activity.startMainActivity();

            RobotLog.info(activity.tag, "update sDevices : " + BridgeService.sDevices.size());
        }
    }
}
