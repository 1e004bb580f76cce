/*
 * Runnable posted by HomeChargeBaseCallback that shows the wall-cover charge-base message,
 * reaching the home fragment's context through the callback that created it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class WallCoverChargeToast implements Runnable {
    final HomeChargeBaseCallback parent;

    WallCoverChargeToast(HomeChargeBaseCallback homeChargeBaseCallback) {
        this.parent = homeChargeBaseCallback;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.parent.fragment.context.getString(R.string.home_wall_cover_charge_base));
    }
}
