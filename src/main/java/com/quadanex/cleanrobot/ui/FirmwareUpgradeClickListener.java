/*
 * Starts a firmware upgrade: it shows the loading dialog, marks the activity as updating, arms a
 * timeout message, then calls the native dispatcher. Message 1 is handled by UpgradeHandler as
 * upgrade failure, and UpgradeSuccessRunnable and UpgradeStatusPollRunnable remove it when a
 * result arrives first.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

class FirmwareUpgradeClickListener implements View.OnClickListener {
    final BaseActivity activity;

    FirmwareUpgradeClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        BaseActivity.accessShowLoadingDialog(activity);
        // isUpdating must be set before the native call, because UpgradeStatusPollRunnable ignores
        // results while it is false.
        activity.isUpdating = true;
        // 1 * 60 * 2000 is 120000 ms; if nothing removes message 1 by then, the upgrade is
        // reported as failed.
        activity.handler.sendEmptyMessageDelayed(1, 1 * 60 * 2000);//2分钟后
        NativeCallDispatcher.getInstance().invokeNative(activity.context, 3023, null);
    }

}
