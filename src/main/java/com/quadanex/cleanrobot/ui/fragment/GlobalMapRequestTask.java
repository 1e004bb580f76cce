/*
 * A timer task that, each time it runs, logs the requested map type in decimal and binary. It then
 * asks the native layer for global map data of that type.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

import java.util.TimerTask;

class GlobalMapRequestTask extends TimerTask {
    final HomeFragment fragment;

    final int mapType;

    GlobalMapRequestTask(HomeFragment homeFragment, int mapType) {
        fragment = homeFragment;
        this.mapType = mapType;
    }

    @Override
    public void run() {
        RobotLog.info("HomeFragment", "getGlobalMapData -> mapType : " + mapType + " " +
                Integer.toBinaryString(mapType));
        NativeCaller.DeviceMapIDGetGlobalMapData(mapType);
    }
}
