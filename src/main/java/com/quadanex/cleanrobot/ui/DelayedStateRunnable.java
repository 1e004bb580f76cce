/*
 * Runnable that carries a boolean captured at construction and later hands it, with the activity,
 * to BaseActivity's firmware-upgrade dialog entry point.
 */
package com.quadanex.cleanrobot.ui;

class DelayedStateRunnable implements Runnable {
    final BaseActivity activity;
    final boolean enabled;

    DelayedStateRunnable(BaseActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;

    }

    /**
     * The flag is fixed when the runnable is created.
     */
    @Override public void run() {
        BaseActivity.accessShowFirmwareUpgradeDialog(activity, enabled);
    }


}
