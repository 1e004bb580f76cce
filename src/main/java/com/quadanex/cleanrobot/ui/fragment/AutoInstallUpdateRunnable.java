/*
 * Applies an auto-install state to the firmware screen: any state above zero checks the switch,
 * zero or less unchecks it, and the raw state value is then saved under the "autoInstall"
 * preference.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.util.SpUtil;

class AutoInstallUpdateRunnable implements Runnable {
    final FirmwareUpgradeFragment firmwareFragment;
    final int autoInstallState;

    AutoInstallUpdateRunnable(FirmwareUpgradeFragment fragment, int state) {
        this.firmwareFragment = fragment;
        this.autoInstallState = state;
    }

    @Override
    public void run() {
        this.firmwareFragment.autoInstallSwitch.setChecked(this.autoInstallState > 0);
        SpUtil.putInt(this.firmwareFragment.context, "cleanRobot", "autoInstall", this.autoInstallState);
    }
}
