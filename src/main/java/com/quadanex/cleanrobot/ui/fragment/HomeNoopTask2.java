/*
 * Runnable whose run does nothing; it only holds a reference to the home fragment.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeNoopTask2 implements Runnable {
    final HomeFragment fragment;

    HomeNoopTask2(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void run() {
    }
}
