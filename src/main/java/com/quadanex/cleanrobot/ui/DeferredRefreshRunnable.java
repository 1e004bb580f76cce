/*
 * Runnable, meant for posting, that opens the activity's device-control dialog unless the activity
 * is already finishing.
 */
package com.quadanex.cleanrobot.ui;

class DeferredRefreshRunnable implements Runnable {
    final BaseActivity activity;

    DeferredRefreshRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The isFinishing check drops the dialog when the activity is shutting down by the time this
     * runs.
     */
    @Override public void run() {
        if (!activity.isFinishing()) {
            activity.showDeviceCtrlDialog();
        }
    }

}
