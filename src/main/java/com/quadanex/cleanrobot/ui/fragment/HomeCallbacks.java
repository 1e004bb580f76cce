/*
 * Keeps a home fragment reference as a GlobalView.DeleteVWallRectListener and declares no methods
 * of its own.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.animation.GlobalView;

class HomeCallbacks implements GlobalView.DeleteVWallRectListener {
    final HomeFragment homeFragment;

    HomeCallbacks(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }
}
