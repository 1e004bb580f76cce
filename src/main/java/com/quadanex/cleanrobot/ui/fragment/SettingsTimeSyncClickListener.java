/*
 * Sends native command 3029 with three parameters in order: the current time in whole seconds, the
 * stored position and "true".
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

import java.util.List;

class SettingsTimeSyncClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final int position;
    
    SettingsTimeSyncClickListener(SettingsFragment fragment,
            int position) {
        this.fragment = fragment;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        List<String> lstStr = NativeCallDispatcher.getInstance().getParamsList();
        // Integer division drops the milliseconds, so 5,999 ms becomes 5 seconds.
        lstStr.add(String.valueOf(System.currentTimeMillis() / 1000L));
        lstStr.add(String.valueOf(this.position));
        lstStr.add("true");
        NativeCallDispatcher.getInstance().invokeNative(this.fragment.activity,
                3029, lstStr);
    }
}
