/*
 * Click handler for a confirm dialog. It stores firstClean = 1 in preferences, closes the dialog,
 * then shows the loading view and starts an automatic eco clean through NativeCaller.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.SpUtil;

class AutoEcoCleanListener implements View.OnClickListener {
    final Dialog confirmDialog;
    final HomeFragment fragment;

    AutoEcoCleanListener(HomeFragment homeFragment, Dialog dialog) {
        this.fragment = homeFragment;
        this.confirmDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The flag is written and the dialog dismissed only while the activity is alive and the
        // dialog is still showing. The loading view and the native call run in every case.
        if (!this.fragment.activity.isFinishing() && this.confirmDialog.isShowing()) {
            SpUtil.putInt(this.fragment.context, "appConfigue", "firstClean", 1);
            this.confirmDialog.dismiss();
        }
        this.fragment.showLoadingWithDefaultTimeout();
        NativeCaller.DeviceAutoEcoClean();
    }
}
