/*
 * Posted by onNetMessage after a successful command 2003; its run method does nothing.
 */
package com.quadanex.cleanrobot.ui.login;

class VerificationIdleTask implements Runnable {

    final ActivityVerification activity;

    VerificationIdleTask(ActivityVerification activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }

}
