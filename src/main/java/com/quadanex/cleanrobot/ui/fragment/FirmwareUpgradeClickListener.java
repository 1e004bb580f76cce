/*
 * On click, starts a firmware upgrade request: it shows the loading dialog, marks the fragment as
 * waiting for a result, arms a timeout and sends native command 3023.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

class FirmwareUpgradeClickListener implements View.OnClickListener {
    final FirmwareUpgradeFragment firmwareFragment;

    FirmwareUpgradeClickListener(FirmwareUpgradeFragment fragment) {
        this.firmwareFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.firmwareFragment.showLoadingDialog();
        this.firmwareFragment.waitingForResult = true;
        // Message 1 reaches handler3 after 50 seconds unless it is removed first.
        this.firmwareFragment.handler3.sendEmptyMessageDelayed(1, 50000L);
        NativeCallDispatcher.getInstance().invokeNative(this.firmwareFragment.activity, 3023, null);
    }
}
