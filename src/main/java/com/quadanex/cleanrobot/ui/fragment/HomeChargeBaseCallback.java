/*
 * When the animation view reports a charge-base detection, this posts WallCoverChargeToast to the
 * activity's UI thread, since the callback may arrive off it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.animation.GlobalView;

class HomeChargeBaseCallback implements GlobalView.ChargeBaseDetectListener {
    final HomeFragment fragment;

    HomeChargeBaseCallback(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onDetected() {
        this.fragment.activity.runOnUiThread(new WallCoverChargeToast(this));
    }
}
