/*
 * Reports the result of saving an area on HomeFragment. A non-zero response result shows the
 * save-failed text through LoadingManager. A success hides the add-area layout and syncs only when
 * autoSaveArea is set, and otherwise does nothing after the log line.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.dorrorix.util.RobotLog;

class HomeAreaInfoResultRunnable implements Runnable {
    final HomeFragment homeFragment;

    HomeAreaInfoResultRunnable(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void run() {
        if (this.homeFragment.response.getResult() != 0) {
            LoadingManager.getInstance().showLoading(this.homeFragment.context.getString(R.string.home_area_save_failed));
            return;
        }
        RobotLog.info("HomeFragment", "setAreaInfoResult mIsAuto : " + this.homeFragment.autoSaveArea);
        if (!this.homeFragment.autoSaveArea) {
            return;
        }
        this.homeFragment.hideAddAreaAndSync();
    }
}
