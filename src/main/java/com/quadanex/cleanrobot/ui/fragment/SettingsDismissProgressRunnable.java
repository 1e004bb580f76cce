/*
 * Closes the settings progress dialog if one is showing and clears the field; a dialog that exists
 * but is not showing is kept as it is.
 */
package com.quadanex.cleanrobot.ui.fragment;

class SettingsDismissProgressRunnable implements Runnable {
    final SettingsFragment settingsFragment;

    SettingsDismissProgressRunnable(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void run() {
        if (this.settingsFragment.loadingDialog2 != null && this.settingsFragment.loadingDialog2.isShowing()) {
            this.settingsFragment.loadingDialog2.dismiss();
            this.settingsFragment.loadingDialog2 = null;
        }
    }
}
