/*
 * Reacts to a detected robot pose on the map by posting, on the UI thread, a runnable that shows
 * the wall cover point message.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.animation.GlobalView;

class HomeMapCallback2 implements GlobalView.RobotPoseDetectListener {
    final HomeFragment homeFragment;

    HomeMapCallback2(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onDetected() {
        this.homeFragment.activity.runOnUiThread(new HomeWallCoverRunnable(this));
    }
}
