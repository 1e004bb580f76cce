/*
 * Holds no state beyond the fragment, so one instance can serve several views.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

/**
 * Forwards any click to sendQuietMode, always with true.
 */
class SettingsSwitchClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    
    SettingsSwitchClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
    @Override
    public void onClick(View view) {
        this.fragment.sendQuietMode(true);
    }
}
