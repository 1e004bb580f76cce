/*
 * Requests global map data from the native layer for the map type captured at construction,
 * logging that type first.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

import java.util.TimerTask;

class GlobalMapRequestTask2 extends TimerTask {
    final MapPlanSelectFragment fragment;
    final int mapType;
    
    GlobalMapRequestTask2(MapPlanSelectFragment mapPlanSelectFragment,
            int type) {
        this.fragment = mapPlanSelectFragment;
        this.mapType = type;
    }
    
    @Override
    public void run() {
        // The value is logged in both decimal and binary so the individual bits of mapType can be
        // read from the log.
        RobotLog.info("Robot/MapPlanSelectFrag", "getGlobalMapData -> mapType : "
                + mapType
                + " "
                + Integer.toBinaryString(mapType));
        NativeCaller.DeviceMapIDGetGlobalMapData(mapType);
    }
}
