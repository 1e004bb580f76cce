/*
 * Handles the firmware upgrade timeout. Message 1 closes the loading dialog, clears
 * waitingForResult and shows the failure text, without popping the back stack; other codes are
 * ignored. FirmwareUpgradeCheckTask and FirmwareUpgradeSuccessTask remove message 1 when an answer
 * arrives first.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class FirmwareUpgradeHandler extends Handler {
    final FirmwareUpgradeFragment fragment;
    
    FirmwareUpgradeHandler(FirmwareUpgradeFragment firmwareUpgradeFragment) {
        this.fragment = firmwareUpgradeFragment;
    }
    public void handleMessage(Message message) {
        if (message.what == 1) {
            this.fragment.dismissLoadingDialog();
            this.fragment.waitingForResult = false;
            LoadingManager
                    .getInstance()
                    .showLoading(
                            this.fragment.context.getString(R.string.setting_firmware_upgrade_failed));
        }
    }
}
