/*
 * Handles a CleanTipDialog click by reading that dialog's package-private activity and dialog
 * fields, dismissing only when dismissOnClick is set and the activity is non-null and not
 * finishing, then forwarding the click to the wrapped listener if present.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class CleanTipClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final CleanTipDialog dialog;
    final boolean dismissOnClick;
    CleanTipClickListener(CleanTipDialog dialog, boolean dismissOnClick, View.OnClickListener listener){
        this.dialog = dialog;
        this.dismissOnClick = dismissOnClick;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (dismissOnClick && dialog.activity != null && !dialog.activity.isFinishing()) {
            dialog.dialog.dismiss();
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
    
}
