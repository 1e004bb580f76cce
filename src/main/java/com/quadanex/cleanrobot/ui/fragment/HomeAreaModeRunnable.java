/*
 * Switches HomeFragment into area mode. It sets mode index 5, disables the panel, shows the area
 * title and the add-area layout, sets the clean button state, resets the map and shows the
 * at-least hint.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class HomeAreaModeRunnable implements Runnable {
    final HomeFragment homeFragment;

    HomeAreaModeRunnable(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void run() {
        this.homeFragment.setCleanModeIndex(5);
        this.homeFragment.setPanelEnabled(false);
        this.homeFragment.setModeTitle(this.homeFragment.context.getString(R.string.home_mode_area));
        this.homeFragment.showAddAreaLayout();
        this.homeFragment.setCleanButtonState(true);
        this.homeFragment.mapController.resetMap();
        LoadingManager.getInstance().showLoading(this.homeFragment.context.getString(R.string.home_area_at_least));
    }
}
