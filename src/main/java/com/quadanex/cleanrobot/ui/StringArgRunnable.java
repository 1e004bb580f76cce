/*
 * Runnable that starts a device-update check with the captured text and false as the second
 * argument.
 */
package com.quadanex.cleanrobot.ui;

class StringArgRunnable implements Runnable {
    final BaseActivity activity;
    final String text;

    StringArgRunnable(BaseActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override public void run() {
        activity.checkDeviceUpdate(text, false);
    }

}
