/*
 * Runnable that keeps a HomeFragment reference, and whose run method does nothing.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeNoopTask implements Runnable {
    HomeNoopTask(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public final void run() {

    }

    final HomeFragment homeFragment;
}
