/*
 * Click handler for the OK button of the new-version dialog; it reaches the activity through the
 * owning NewVersionDialogRunnable and opens the app store.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

class DialogOkClickListener implements View.OnClickListener {
    DialogOkClickListener(NewVersionDialogRunnable runnable) {
        this.owner = runnable;
    }

    final NewVersionDialogRunnable owner;

    @Override public void onClick(View v) {
        owner.activity.openAppStore();
    }

}
