/*
 * Runnable that closes the activity's shared loading dialog, the one ShowLoadingDialogRunnable
 * creates.
 */
package com.quadanex.cleanrobot.ui;

class DismissLoadingDialogRunnable implements Runnable {
    final BaseActivity activity;

    DismissLoadingDialogRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        // A dialog that exists but is not showing is left untouched and its reference kept; the
        // next ShowLoadingDialogRunnable dismisses and replaces it anyway.
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
            activity.dialog = null;
        }
    }
}
