/*
 * Runnable handling a settings-save reply: on result 0 it asks the fragment to confirm a device
 * restart and shows success; otherwise it shows failure.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class SettingsSaveResult implements Runnable {
    final SettingsFragment fragment;

    SettingsSaveResult(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            this.fragment.confirmRestartDevice();
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.set_success));
            // Returning here keeps the failure message below from also showing.
            return;
        }
        LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.set_failed));
    }
}
