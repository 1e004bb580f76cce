/*
 * Runs the settings fragment's initSwitches, so that the refresh can be posted as a Runnable.
 */
package com.quadanex.cleanrobot.ui.fragment;

class SettingsRefreshRunnable implements Runnable {
    final SettingsFragment settingsFragment;

    SettingsRefreshRunnable(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.settingsFragment.initSwitches();
    }
}
