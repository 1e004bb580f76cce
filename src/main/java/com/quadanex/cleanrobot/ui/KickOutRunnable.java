/*
 * Runnable run when the session was taken over elsewhere: it logs the event and shows the login
 * dialog, provided the activity is not finishing.
 */
package com.quadanex.cleanrobot.ui;

import com.dorrorix.util.RobotLog;

class KickOutRunnable implements Runnable {

    final BaseActivity activity;

    KickOutRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RobotLog.info(activity.tag, "you were kickout!!!");

        // Skipping the dialog on a finishing activity avoids attaching a window to an activity
        // that is going away.
        if (!activity.isFinishing()) {
            BaseActivity.accessShowLoginDialog(activity);
        }
    }
}
