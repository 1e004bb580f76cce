/*
 * Dismisses HomeFragment's pendingDialog and sets the field to null, but only when the dialog
 * exists and is showing; a dialog that is not showing stays referenced.
 */
package com.quadanex.cleanrobot.ui.fragment;

class DismissLoadingDialogTask implements Runnable {

    final HomeFragment fragment;

    DismissLoadingDialogTask(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.pendingDialog != null && fragment.pendingDialog.isShowing()) {
            fragment.pendingDialog.dismiss();
            fragment.pendingDialog = null;
        }
    }
}
