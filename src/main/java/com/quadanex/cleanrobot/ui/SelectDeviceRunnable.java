/*
 * Runnable that sends the device id stored in AppState.recordId to the native layer as the
 * selected device.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

class SelectDeviceRunnable implements Runnable {
    final BaseActivity activity;

    SelectDeviceRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The id is read at run time, so the latest recorded device is the one selected.
     */
    @Override public void run() {
        NativeCaller.SelectedDeviceId(AppState.recordId);
    }

}
