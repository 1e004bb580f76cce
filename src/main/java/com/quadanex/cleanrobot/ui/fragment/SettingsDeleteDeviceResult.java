/*
 * Runnable handling a delete-device reply: result 0 returns to the device list, and any other
 * result shows a deletion-failed message and leaves the screen as it is.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class SettingsDeleteDeviceResult implements Runnable {
    final SettingsFragment fragment;

    SettingsDeleteDeviceResult(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            this.fragment.returnToDeviceList();
        } else {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.setting_delete_dev_failed));
        }
    }
}
