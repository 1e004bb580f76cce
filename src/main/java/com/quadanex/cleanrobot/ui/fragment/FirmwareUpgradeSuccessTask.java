/*
 * Handles a successful upgrade. It removes the pending timeout message 1 from handler3 so
 * FirmwareUpgradeHandler cannot report a failure later, then closes the loading dialog, clears
 * waitingForResult and shows the success text.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class FirmwareUpgradeSuccessTask implements Runnable {
    final FirmwareUpgradeFragment fragment;
    
    FirmwareUpgradeSuccessTask(FirmwareUpgradeFragment firmwareUpgradeFragment) {
        this.fragment = firmwareUpgradeFragment;
    }
    public void run() {
        this.fragment.handler3.removeMessages(1);
        this.fragment.dismissLoadingDialog();
        this.fragment.waitingForResult = false;
        LoadingManager
                .getInstance()
                .showLoading(
                        fragment.context.getString(R.string.setting_firmware_upgrade_success));
    }
}
