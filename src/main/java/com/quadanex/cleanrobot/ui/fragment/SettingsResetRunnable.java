/*
 * Applies the outcome of a device reset. On result 0 it deletes the cached plan and memory map
 * files, resets the stored settings to their defaults, refreshes the switches and the device, and
 * shows the reset-ok message. Any other result shows the reset-failed message.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.SpUtil;

class SettingsResetRunnable implements Runnable {
    final SettingsFragment settingsFragment;

    SettingsResetRunnable(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void run() {
        if (this.settingsFragment.response.getResult() == 0) {
            ObjectCacheUtil.deleteCacheFile(this.settingsFragment.context, "planFile");
            ObjectCacheUtil.deleteCacheFile(this.settingsFragment.context, "memoryMap");
            // Eco mode is removed rather than written, while the others are set explicitly: voice
            // 1, volume 10, broken 1, quiet 1, carpet turbo 0 and history map 1.
            SpUtil.removeKey(this.settingsFragment.context, "cleanRobot", "ecoMode", 1);
            SpUtil.putInt(this.settingsFragment.context, "cleanRobot", "voiceMode", 1);
            SpUtil.putInt(this.settingsFragment.context, "cleanRobot", "volume", 10);
            SpUtil.putInt(this.settingsFragment.context, "cleanRobot", "brokenEnable", 1);
            SpUtil.putInt(this.settingsFragment.context, "cleanRobot", "quietEnable", 1);
            SpUtil.putInt(this.settingsFragment.context, "cleanRobot", "carpetTurboEnable", 0);
            SpUtil.putInt(this.settingsFragment.context, "cleanRobot", "historyMapEnable", 1);
            this.settingsFragment.initSwitches();
            this.settingsFragment.refreshDevice();
            LoadingManager.getInstance().showLoading(this.settingsFragment.context.getString(R.string.setting_reset_ok));
            return;
        }
        LoadingManager.getInstance().showLoading(this.settingsFragment.context.getString(R.string.setting_reset_failed));
    }
}
