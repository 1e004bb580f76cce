/*
 * Sends native command 2014 with one parameter: the recorded device id as a decimal string, read
 * from AppState.recordId at click time, not when the listener is built.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppState;

import java.util.List;

class SettingsQueryClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    
    SettingsQueryClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
    @Override
    public void onClick(View view) {
        List<String> lstStr = NativeCallDispatcher.getInstance().getParamsList();
        lstStr.add(""
                + AppState.recordId);
        NativeCallDispatcher.getInstance().invokeNative(this.fragment.activity,
                2014, lstStr);
    }
}
