/*
 * Runnable that, run on the view's event queue, hands a room list and index to the map view as
 * clean-plan rooms, then requests a redraw.
 */
package com.dorrorix.robot.map;

import java.util.List;

/**
 * Posts an area list update to the GL thread.
 */
class AreaUpdateTask implements Runnable {
    final RobotMapApi api;
    final List areaList;
    final int index;

    AreaUpdateTask(RobotMapApi api, List areaList, int index) {
        this.api = api;
        this.areaList = areaList;
        this.index = index;
    }

    @Override
    public void run() {
        api.mapView.setCleanPlanRooms(areaList, index);
        api.mapView.requestRender();
    }
}
