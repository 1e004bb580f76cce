/*
 * Sends native command 3034 through the dispatcher with no parameter list, using the settings
 * fragment's activity.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

class SettingsResetClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    
    SettingsResetClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
    @Override
    public void onClick(View view) {
        NativeCallDispatcher.getInstance().invokeNative(this.fragment.activity,
                3034, null);
    }
}
