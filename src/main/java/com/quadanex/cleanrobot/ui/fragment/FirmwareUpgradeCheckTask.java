/*
 * Handles the reply to a firmware upgrade request held in the fragment's response. A result of 0
 * schedules SelectDeviceTask after 30 seconds on the native dispatcher's handler and resets the
 * stored "newVersion" value to 0. Any other result cancels timeout message 1, closes the loading
 * dialog, clears waitingForResult, shows the failure text and pops the back stack.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class FirmwareUpgradeCheckTask implements Runnable {
    final FirmwareUpgradeFragment fragment;
    
    FirmwareUpgradeCheckTask(FirmwareUpgradeFragment firmwareUpgradeFragment) {
        this.fragment = firmwareUpgradeFragment;
    }
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            NativeCallDispatcher.getInstance()
                    .getHandler()
                    .postDelayed(new SelectDeviceTask(this),
                            30000L);
            SpUtil.putInt(this.fragment.context, "cleanRobot",
                    "newVersion", 0);
        } else {
            // Removing message 1 first keeps FirmwareUpgradeHandler from showing a second failure
            // notice after this one.
            this.fragment.handler3.removeMessages(1);
            this.fragment.dismissLoadingDialog();
            this.fragment.waitingForResult = false;
            LoadingManager
                    .getInstance()
                    .showLoading(
                            this.fragment.context.getString(R.string.setting_firmware_upgrade_failed));
            this.fragment.getFragmentManager().popBackStack();
        }
    }
}
