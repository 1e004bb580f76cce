/*
 * Sends native command 3504 with no parameter list, using the activity of whatever BaseFragment it
 * was built with.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

class SettingsCommandClickListener implements View.OnClickListener {
    final BaseFragment fragment;
    
    SettingsCommandClickListener(BaseFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
    @Override
    public void onClick(View view) {
        NativeCallDispatcher.getInstance().invokeNative(this.fragment.activity,
                3504, null);
    }
}
