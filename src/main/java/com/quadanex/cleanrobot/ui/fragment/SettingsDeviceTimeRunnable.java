/*
 * After a settings response, requests the device time natively only when the result code is 0; any
 * other result does nothing.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class SettingsDeviceTimeRunnable implements Runnable {
    final SettingsFragment settingsFragment;

    SettingsDeviceTimeRunnable(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void run() {
        if (this.settingsFragment.response.getResult() == 0) {
            NativeCaller.UserGetDeviceTime();
        }
    }
}
