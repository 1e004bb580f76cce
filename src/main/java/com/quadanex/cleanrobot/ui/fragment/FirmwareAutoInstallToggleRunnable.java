/*
 * Handles the result of an auto-install change: on result 0 it flips the switch and saves the new
 * state as 1 or 0, and on any other result it shows the check-network message.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class FirmwareAutoInstallToggleRunnable implements Runnable {
    final FirmwareUpgradeFragment firmwareFragment;

    FirmwareAutoInstallToggleRunnable(FirmwareUpgradeFragment fragment) {
        this.firmwareFragment = fragment;
    }

    @Override
    public void run() {
        // Example: a checked switch with result 0 becomes unchecked and a 0 is stored.
        if (this.firmwareFragment.response.getResult() == 0) {
            boolean isChecked = this.firmwareFragment.autoInstallSwitch.isChecked();
            this.firmwareFragment.autoInstallSwitch.setChecked(!isChecked);
            // Persist the new (toggled) state
            SpUtil.putInt(this.firmwareFragment.context, "cleanRobot", "autoInstall", isChecked ? 0 : 1);
            return;
        }
        LoadingManager.getInstance().showLoading(this.firmwareFragment.context.getString(R.string.please_check_net));
    }
}
