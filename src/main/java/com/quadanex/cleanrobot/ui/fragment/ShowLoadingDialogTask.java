/*
 * Builds and shows HomeFragment's full-screen loading dialog with an animated loading image. It
 * stores the dialog in pendingDialog, where DismissLoadingDialogTask later finds it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanex.cleanrobot.R;

class ShowLoadingDialogTask implements Runnable {

    final HomeFragment fragment;

    ShowLoadingDialogTask(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Nothing is shown once the activity is finishing, which avoids attaching a window to an
        // activity that is going away.
        if (fragment.activity.isFinishing()) {
            return;
        }
        // Any earlier dialog is dismissed first, so repeated runs leave at most one loading dialog
        // referenced.
        if (fragment.pendingDialog != null) {
            fragment.pendingDialog.dismiss();
            fragment.pendingDialog = null;
        }
        fragment.pendingDialog = new Dialog(fragment.activity, R.style.CustomProgressDialog);
        View container = LayoutInflater.from(fragment.activity).inflate(R.layout.loading, null);
        ImageView loadingImage = container.findViewById(R.id.loading_image);
        Animation animation = AnimationUtils.loadAnimation(fragment.activity, R.anim.loading_anim);
        loadingImage.startAnimation(animation);
        fragment.pendingDialog.setContentView(container, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The dialog is not cancelable, so the back key leaves it up until code dismisses it.
        fragment.pendingDialog.setCancelable(false);
        fragment.pendingDialog.show();
    }
}
