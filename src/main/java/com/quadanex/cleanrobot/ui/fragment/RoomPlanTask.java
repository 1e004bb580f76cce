/*
 * Runnable that starts a clean plan on HomeFragment using the plan bytes captured at construction,
 * a newly built RoomCleanPlan, and pendingMapName as read when it runs.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.v2.bean.CleanPlanInfo;

class RoomPlanTask implements Runnable {

    final HomeFragment fragment;
    final byte[] planData;

    RoomPlanTask(final HomeFragment fragment, final byte[] planData) {
        this.fragment = fragment;
        this.planData = planData;
    }

    @Override
    public void run() {
        CleanPlanInfo.RoomCleanPlan roomPlan = new CleanPlanInfo.RoomCleanPlan(1, "");
        fragment.startCleanPlan(fragment.pendingMapName, roomPlan, 1, planData);
    }
}
