/*
 * Closes the new-map and map-list dialogs when each exists and is showing. It can be posted at any
 * time without failing on a dialog that was never created or is already closed.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeDialogDismisser implements Runnable {
    final HomeFragment fragment;
    
    HomeDialogDismisser(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }
    public void run() {
        if (this.fragment.newMapDialog != null
                && this.fragment.newMapDialog
                        .isShowing()) {
            this.fragment.newMapDialog.dismiss();
        }
        if (this.fragment.mapListDialog != null
                && this.fragment.mapListDialog
                        .isShowing()) {
            this.fragment.mapListDialog.dismiss();
        }
    }
}
