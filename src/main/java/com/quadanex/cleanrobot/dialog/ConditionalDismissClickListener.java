/*
 * Click wrapper for CommonDialog buttons: when dismissOnClick is true and the holder's activity is
 * non-null and not finishing, it dismisses the holder's dialog, then passes the click to the
 * wrapped listener if given.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class ConditionalDismissClickListener implements View.OnClickListener {

    final View.OnClickListener listener;
    final CommonDialog dialogHolder;
    final boolean dismissOnClick;

    ConditionalDismissClickListener(CommonDialog dialogHolder, boolean dismissOnClick, View.OnClickListener listener) {
        this.dialogHolder = dialogHolder;
        this.dismissOnClick = dismissOnClick;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (dismissOnClick && dialogHolder.activity != null && !dialogHolder.activity.isFinishing()) {
            dialogHolder.dialog.dismiss();
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
