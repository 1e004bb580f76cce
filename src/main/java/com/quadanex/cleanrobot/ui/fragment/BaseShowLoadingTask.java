/*
 * Runnable that replaces the fragment's loading dialog with a new full-screen, non-cancellable
 * dialog whose image plays the loading animation. It shares the loadingDialog field with
 * BaseDismissLoadingTask, which closes and clears it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanex.cleanrobot.R;

class BaseShowLoadingTask implements Runnable {
    final BaseFragment baseFragment;

    BaseShowLoadingTask(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void run() {
        if (!this.baseFragment.activity.isFinishing()) {
            if (this.baseFragment.loadingDialog != null) {
                // Any earlier dialog is dismissed before its reference is overwritten below, so
                // two spinners never stay on screen together.
                this.baseFragment.loadingDialog.dismiss();
            }
            this.baseFragment.loadingDialog = new Dialog(this.baseFragment.activity, R.style.CustomProgressDialog);
            View view = LayoutInflater.from(this.baseFragment.activity).inflate(R.layout.loading, null);
            ((ImageView) view.findViewById(R.id.loading_image)).startAnimation(AnimationUtils.loadAnimation(this.baseFragment.context, R.anim.loading_anim));
            // -1 and -1 are MATCH_PARENT for width and height, so the inflated layout fills the
            // whole dialog.
            this.baseFragment.loadingDialog.setContentView(view, new LinearLayout.LayoutParams(-1, -1));
            // Back presses cannot close it, so the user cannot leave it while waiting.
            this.baseFragment.loadingDialog.setCancelable(false);
            this.baseFragment.loadingDialog.show();
        }
    }
}
