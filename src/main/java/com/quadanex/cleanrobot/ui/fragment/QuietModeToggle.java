/*
 * Applies a quiet-mode reply: result 0 flips the quiet switch and saves its new state; any other
 * result shows a failure message.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class QuietModeToggle implements Runnable {
    final SettingsFragment fragment;

    QuietModeToggle(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            boolean enable = this.fragment.quietSwitch.isChecked();
            this.fragment.quietSwitch.setChecked(!enable);
            // Stores the new state as 1 for on and 0 for off; a switch that was checked is now off
            // and is saved as 0.
            SpUtil.putInt(this.fragment.context, "cleanRobot", "quietEnable", enable ? 0 : 1);
            return;
        }
        LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.set_failed));
    }
}
