/*
 * Shows the wall-cover-point message in the shared loading manager, reaching the context through
 * the callback's home fragment; HomeMapCallback2 posts it to the UI thread.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class HomeWallCoverRunnable implements Runnable {
    final HomeMapCallback2 homeCallback;

    HomeWallCoverRunnable(HomeMapCallback2 homeCallback) {
        this.homeCallback = homeCallback;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.homeCallback.homeFragment.context.getString(R.string.home_wall_cover_point));
    }
}
