/*
 * Runnable that asks the native dispatcher to sync the device list. It takes the dispatcher's
 * parameter list, appends AppConstants.modeFlag converted to a string, and invokes native call
 * 2012 with it.
 */
package com.quadanex.cleanrobot.ui;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppConstants;

import java.util.ArrayList;

class SyncDeviceListRunnable implements Runnable {
    final BaseActivity activity;

    SyncDeviceListRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        RobotLog.info(activity.tag, "syncDeviceList");

        ArrayList params = NativeCallDispatcher.getInstance().getParamsList();
        // Concatenating with "" turns the flag into its string form, because the list is passed on
        // as strings; for example 1 becomes "1".
        params.add(AppConstants.modeFlag + "");
        NativeCallDispatcher.getInstance().invokeNative(activity.context, 2012, params);
    }
}
