/*
 * Click wrapper for CommonDialog buttons that always tries to close: it dismisses the holder's
 * dialog when the holder's activity is non-null and not finishing, then runs the wrapped listener
 * if present.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final View.OnClickListener listener;
    final CommonDialog dialogHolder;

    DismissClickListener(CommonDialog dialogHolder, View.OnClickListener listener) {
        this.dialogHolder = dialogHolder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (dialogHolder.activity != null && !dialogHolder.activity.isFinishing()) {
            dialogHolder.dialog.dismiss();
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
