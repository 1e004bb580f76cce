/*
 * Runnable that dismisses the fragment's plan list dialog when it exists and the host activity is
 * not finishing.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeDismissDialogTask implements Runnable {
    final HomeFragment homeFragment;

    HomeDismissDialogTask(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        if (this.homeFragment.planListDialog != null && !this.homeFragment.activity.isFinishing()) {
            this.homeFragment.planListDialog.dismiss();
        }
    }
}
