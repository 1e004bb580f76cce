/*
 * Logs the click and asks the native dispatcher to run command 3014 for the settings fragment's
 * activity; no confirmation or loading state is shown here.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

class SettingsDeviceResetClickListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;

    SettingsDeviceResetClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        RobotLog.info("SettingsFragment", "onClick DeviceReset !");
        NativeCallDispatcher.getInstance().invokeNative(this.settingsFragment.activity, 3014, null);
    }
}
