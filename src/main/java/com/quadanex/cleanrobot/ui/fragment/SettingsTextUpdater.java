/*
 * Runnable that writes a date-time string into the settings fragment's sync-time label; a null or
 * empty string leaves the label unchanged.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.text.TextUtils;

class SettingsTextUpdater implements Runnable {
    final SettingsFragment fragment;
    final String dateTime;

    SettingsTextUpdater(SettingsFragment settingsFragment, String str) {
        this.fragment = settingsFragment;
        this.dateTime = str;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.dateTime)) {
            this.fragment.syncTimeText.setText(this.dateTime);
        }
    }
}
