/*
 * Runnable wrapper that redraws the map manage screen by calling the fragment's updateView.
 */
package com.quadanex.cleanrobot.ui.fragment;

class MapManageRefreshRunnable implements Runnable {
    final MapManageFragment mapManageFragment;

    MapManageRefreshRunnable(MapManageFragment mapManageFragment) {
        this.mapManageFragment = mapManageFragment;
    }

    @Override
    public void run() {
        this.mapManageFragment.updateView();
    }
}
