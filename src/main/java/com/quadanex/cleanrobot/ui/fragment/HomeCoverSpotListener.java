/*
 * When the animation view reports a spot detection, this posts WallCoverSpotToast to the
 * activity's UI thread so the message is shown there.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.animation.GlobalView;

class HomeCoverSpotListener implements GlobalView.SpotDetectListener {
    final HomeFragment fragment;

    HomeCoverSpotListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onDetected() {
        this.fragment.activity.runOnUiThread(new WallCoverSpotToast(this));
    }
}
