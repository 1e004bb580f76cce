/*
 * Runnable that moves the connect progress display to step 3 when run.
 */
package com.quadanex.cleanrobot.ui.device;

class ShowStepThreeRunnable implements Runnable {
    final ActivityDeviceConnect activity;

    ShowStepThreeRunnable(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.updateProgress(3);
    }
}
