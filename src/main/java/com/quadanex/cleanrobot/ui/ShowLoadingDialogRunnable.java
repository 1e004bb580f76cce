/*
 * Shows the activity's single full-screen loading dialog with a spinning image, replacing any
 * dialog already held in activity.dialog. DismissLoadingDialogRunnable closes it and clears the
 * field, so the two share that one reference.
 */
package com.quadanex.cleanrobot.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanex.cleanrobot.R;

class ShowLoadingDialogRunnable implements Runnable {
    final BaseActivity activity;

    ShowLoadingDialogRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        // Nothing is created for a finishing activity, so no dialog is attached to a window that
        // is going away.
        if (activity.isFinishing()) return;

        // Dismissing the old dialog first keeps at most one loading dialog alive through this
        // field.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
            activity.dialog = null;
        }

        activity.dialog = new Dialog(activity, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.loading, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.loading_image);
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
        // The animation is started on the image before the dialog is shown, so it is already
        // running when the dialog appears.
        imageView.startAnimation(operatingAnim);
        // -1 is LayoutParams.MATCH_PARENT for both width and height, so the content fills the
        // dialog.
        activity.dialog.setContentView(view, new LinearLayout.LayoutParams(-1, -1));
        // Non-cancelable: back or outside taps do not close it, only code such as
        // DismissLoadingDialogRunnable or the upgrade paths.
        activity.dialog.setCancelable(false);
        activity.dialog.show();
    }

}
