/*
 * Click handler that closes the first-clean confirm dialog and stores firstClean = 1 under
 * "appConfigue". Unlike the auto-eco listener, it starts no device action.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.view.View;

import com.quadanex.cleanrobot.util.SpUtil;

class FirstCleanConfirmListener implements View.OnClickListener {
    final Dialog confirmDialog;
    final HomeFragment fragment;

    FirstCleanConfirmListener(HomeFragment homeFragment, Dialog dialog) {
        this.fragment = homeFragment;
        this.confirmDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A click on a dialog already dismissed, or while the activity is finishing, writes
        // nothing.
        if (!this.fragment.activity.isFinishing() && this.confirmDialog.isShowing()) {
            SpUtil.putInt(this.fragment.context, "appConfigue", "firstClean", 1);
            this.confirmDialog.dismiss();
        }
    }
}
