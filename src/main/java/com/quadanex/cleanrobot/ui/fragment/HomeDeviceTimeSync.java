/*
 * Runnable that requests the device time through the native layer, but only when the home
 * fragment's last response reports result 0.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class HomeDeviceTimeSync implements Runnable {
    final HomeFragment fragment;

    HomeDeviceTimeSync(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            NativeCaller.UserGetDeviceTime();
        }
    }
}
