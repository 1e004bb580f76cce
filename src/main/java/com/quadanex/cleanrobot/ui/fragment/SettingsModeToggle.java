/*
 * Applies a reply to whichever settings switch pendingAction names. On result 0 that switch is
 * flipped and its new state saved under its own preference key, and other action values change
 * nothing; on failure a message is shown. pendingAction is reset to 0 in every case, so a later
 * reply is not applied to the same switch.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class SettingsModeToggle implements Runnable {
    final SettingsFragment fragment;

    SettingsModeToggle(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            boolean enable;
            // 4: history map switch, 5: carpet turbo switch
            if (this.fragment.pendingAction == 4) {
                enable = this.fragment.memoryMapSwitch.isChecked();
                if (enable) {
                    this.fragment.memoryMapSwitch.setChecked(false);
                } else {
                    this.fragment.memoryMapSwitch.setChecked(true);
                }
                // The saved value follows the new switch state: previously checked gives 0,
                // previously unchecked gives 1.
                SpUtil.putInt(this.fragment.context, "cleanRobot", "historyMapEnable", enable ? 0 : 1);
            } else if (this.fragment.pendingAction == 5) {
                enable = this.fragment.carpetTurboSwitch.isChecked();
                this.fragment.carpetTurboSwitch.setChecked(!enable);
                SpUtil.putInt(this.fragment.context, "cleanRobot", "carpetTurboEnable", enable ? 0 : 1);
            }
        } else {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.set_failed));
        }
        this.fragment.pendingAction = 0;
    }
}
