/*
 * Shows the set-failed text through LoadingManager, then deletes the "memoryMap" file from the
 * object cache, using the fragment's application context.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

class HomeMemoryMapRunnable implements Runnable {
    final HomeFragment homeFragment;

    HomeMemoryMapRunnable(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void run() {
        LoadingManager.getInstance().showLoading(this.homeFragment.context.getString(R.string.set_failed));
        ObjectCacheUtil.deleteCacheFile(this.homeFragment.context, "memoryMap");
    }
}
