/*
 * Final step of device setup. It shows a success message and moves progress to step 4. Only if the
 * activity's connected flag is set does it cancel the pending timeout and return to ActivityMain.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.LoadingManager;

class ConnectSuccessRunnable implements Runnable {
    final ActivityDeviceConnect activity;

    ConnectSuccessRunnable(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // java.lang.Runnable
    public void run() {
        ActivityDeviceConnect activity2 = this.activity;
        LoadingManager.getInstance().showLoading(activity2.getString(R.string.device_connect_success));
        this.activity.updateProgress(4);
        if (this.activity.connected) {
            // Removing message 0 first keeps ConnectTimeoutHandler from reporting a failure after
            // the screen has moved on.
            this.activity.timeoutHandler.removeMessages(0);
            Intent intent = new Intent(this.activity.context, ActivityMain.class);
            // Clears the activities above an existing ActivityMain.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
