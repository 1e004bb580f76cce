/*
 * Runnable that moves the connect progress display to step 2, between step 1 set at automatic
 * connect and step 3.
 */
package com.quadanex.cleanrobot.ui.device;

class ShowStepTwoRunnable implements Runnable {
    final ActivityDeviceConnect activity;

    ShowStepTwoRunnable(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.updateProgress(2);
    }
}
