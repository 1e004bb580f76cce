/*
 * Runnable that closes the fragment's loading dialog only if it exists and is showing, then clears
 * the shared field so the next show task builds a new dialog.
 */
package com.quadanex.cleanrobot.ui.fragment;

class BaseDismissLoadingTask implements Runnable {
    final BaseFragment baseFragment;

    BaseDismissLoadingTask(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void run() {
        if (this.baseFragment.loadingDialog != null && this.baseFragment.loadingDialog.isShowing()) {
            this.baseFragment.loadingDialog.dismiss();
            this.baseFragment.loadingDialog = null;
        }
    }
}
