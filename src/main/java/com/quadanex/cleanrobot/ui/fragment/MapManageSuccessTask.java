/*
 * Runnable that shows the localized success message through the LoadingManager singleton; unlike
 * MapManageDeleteTask it changes no list or view state.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class MapManageSuccessTask implements Runnable {
    final MapManageFragment mapManageFragment;

    MapManageSuccessTask(MapManageFragment mapManageFragment) {
        this.mapManageFragment = mapManageFragment;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.mapManageFragment.context.getString(R.string.successfully));
    }
}
