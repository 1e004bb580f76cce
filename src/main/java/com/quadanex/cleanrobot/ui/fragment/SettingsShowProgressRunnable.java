/*
 * Shows a full-size, non-cancelable progress dialog with the loading animation for the settings
 * screen, replacing any dialog already held in loadingDialog2.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanex.cleanrobot.R;

class SettingsShowProgressRunnable implements Runnable {
    final SettingsFragment settingsFragment;

    SettingsShowProgressRunnable(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void run() {
        // Nothing is shown while the activity is finishing, because a dialog needs a live window.
        if (this.settingsFragment.activity.isFinishing()) {
            return;
        }
        // Any earlier dialog is dismissed first so that only one is held and none is left open
        // without a reference.
        if (this.settingsFragment.loadingDialog2 != null) {
            this.settingsFragment.loadingDialog2.dismiss();
            this.settingsFragment.loadingDialog2 = null;
        }
        this.settingsFragment.loadingDialog2 = new Dialog(this.settingsFragment.activity, R.style.CustomProgressDialog);
        View inflateView = LayoutInflater.from(this.settingsFragment.activity).inflate(R.layout.loading, null);
        ((ImageView) inflateView.findViewById(R.id.loading_image)).startAnimation(AnimationUtils.loadAnimation(this.settingsFragment.activity, R.anim.loading_anim));
        // -1 is MATCH_PARENT, so the content fills the dialog in both directions.
        this.settingsFragment.loadingDialog2.setContentView(inflateView, new LinearLayout.LayoutParams(-1, -1));
        this.settingsFragment.loadingDialog2.setCancelable(false);
        this.settingsFragment.loadingDialog2.show();
    }
}
