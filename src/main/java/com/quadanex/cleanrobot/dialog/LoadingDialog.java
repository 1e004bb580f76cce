/*
 * Shows a fixed-size, non-cancelable loading dialog from the dialog_update_loading layout. build()
 * must run before show() or dismiss(), because both read the Dialog it creates.
 */
package com.quadanex.cleanrobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quadanex.cleanrobot.R;

public class LoadingDialog {
    private Activity activity;
    private Dialog dialog;
    private RelativeLayout layout;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public LoadingDialog build() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.dialog_update_loading, null);
        layout = (RelativeLayout) itemView.findViewById(R.id.dialog_update_loading_layout);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(itemView);
        // Neither an outside touch nor the back key closes it, so only dismiss() removes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        int dialogWidth = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_update_loading_width);
        int dialogHeight = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_update_loading_height);
        // Both width and height come from dimension resources, unlike the other dialogs, which
        // wrap their height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
        layout.setLayoutParams(layoutParams);
        return this;
    }

    public void dismiss() {
        if (activity.isFinishing()) {
            return;
        }
        // With the check in show(), this makes repeated show() or dismiss() calls no-ops.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
