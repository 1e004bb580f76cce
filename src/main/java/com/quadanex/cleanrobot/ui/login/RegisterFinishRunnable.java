/*
 * Moves from registration to verification: it opens ActivityVerification through start2 with the
 * stored account and password, then finishes ActivityRegister so Back does not return to it.
 */
package com.quadanex.cleanrobot.ui.login;

class RegisterFinishRunnable implements Runnable {
    private final ActivityRegister activity;

    RegisterFinishRunnable(ActivityRegister activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityVerification.start2(activity, activity.account, activity.password);
        activity.finish();
    }
}
