/*
 * Runnable wrapper around HomeFragment.dismissLoadingDialog, letting the call be queued, for
 * instance through runOnUiThread.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeRefreshTask implements Runnable {

    final HomeFragment fragment;

    HomeRefreshTask(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dismissLoadingDialog();
    }
}
