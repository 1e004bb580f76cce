/*
 * Runnable that shows the set-failed text through LoadingManager, using HomeFragment only for the
 * context that resolves the string.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class ShowSetFailedRunnable implements Runnable {
    final HomeFragment homeFragment;

    ShowSetFailedRunnable(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void run() {
        LoadingManager.getInstance().showLoading(this.homeFragment.context.getString(R.string.set_failed));
    }
}
