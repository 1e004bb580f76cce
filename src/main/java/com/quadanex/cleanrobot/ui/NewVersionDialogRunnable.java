/*
 * Builds and shows the dialog announcing a new app version; its OK button opens the app store
 * through DialogOkClickListener.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.dialog.CommonDialog;

class NewVersionDialogRunnable implements Runnable {
    final BaseActivity activity;
    final int type;

    NewVersionDialogRunnable(BaseActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override public void run() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        // Type 0 gives an optional prompt that can be dismissed or cancelled; any other value, for
        // example 1, removes the cancel button and blocks cancelling, so OK is the only button
        // left.
        if (type == 0) {
            dialog.setNegativeButton(activity.getString(R.string.cancel), null);
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }
        dialog.setTitle(activity.getString(R.string.note));
        dialog.setMessage(activity.getString(R.string.setting_new_app_version));
        // The listener reaches the activity through this runnable's activity field.
        dialog.setPositiveButtonWithDismiss(activity.getString(R.string.ok), new DialogOkClickListener(this), false);
        dialog.show();
    }
}
