/*
 * Runs once map data arrives. It hides the new-map layout and dismisses loading, and if a map load
 * was being awaited, it starts the clean plan for pendingMapName with the received data.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.v2.bean.CleanPlanInfo;

class HomeCleanPlanRunnable implements Runnable {
    final HomeFragment homeFragment;
    final byte[] data;

    HomeCleanPlanRunnable(HomeFragment homeFragment, byte[] data) {
        this.homeFragment = homeFragment;
        this.data = data;
    }

    public void run() {
        this.homeFragment.hideNewMapLayout();
        this.homeFragment.dismissLoadingDialog();
        if (this.homeFragment.waitingMapLoad) {
            // The flag is cleared before starting, so running this again does not start the plan a
            // second time.
            this.homeFragment.waitingMapLoad = false;
            this.homeFragment.startCleanPlan(this.homeFragment.pendingMapName, new CleanPlanInfo.RoomCleanPlan(1, ""), 1, this.data);
        }
    }
}
