/*
 * Runnable posted by HomeCoverSpotListener that shows the wall-cover spot message, reaching the
 * home fragment's context through the listener that created it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class WallCoverSpotToast implements Runnable {
    final HomeCoverSpotListener parent;

    WallCoverSpotToast(HomeCoverSpotListener homeCoverSpotListener) {
        this.parent = homeCoverSpotListener;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.parent.fragment.context.getString(R.string.home_wall_cover_spot));
    }
}
