/*
 * Main-thread handler for loading and upgrade events, dispatching on msg.what. What 0 dismisses
 * the loading dialog. What 1 is the firmware-upgrade timeout armed by
 * FirmwareUpgradeClickListener: it closes the dialog, clears isUpdating, reports failure and
 * finishes the activity when it is an ActivityUpgrade. What 3 carries an app package description
 * and shows the forced or optional app-upgrade dialog. Other values, such as 2, are ignored.
 */
package com.quadanex.cleanrobot.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.UpgradeInfoRsp;
import com.quadanex.cleanrobot.ui.device.ActivityUpgrade;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.LoadingManager;

class UpgradeHandler extends Handler {
    final BaseActivity activity;

    UpgradeHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Log.e(activity.tag, "handleMessage: -----------------");
                activity.dismissLoadingDialog();
                break;
            case 1:
                BaseActivity.accessCloseLoadingDialog(activity);
                // Clearing isUpdating makes a late status from UpgradeStatusPollRunnable return
                // early instead of acting on a timed-out upgrade.
                activity.isUpdating = false;
                LoadingManager
                        .getInstance()
                        .showLoading(activity.getString(R.string.setting_firmware_upgrade_failed));
                if (activity instanceof ActivityUpgrade) {
                    ((ActivityUpgrade) activity).finish();
                }
                break;
            case 3:
                // msg.obj must be an UpgradeInfoRsp.PackageInfo here; anything else throws
                // ClassCastException.
                UpgradeInfoRsp.PackageInfo packageInfo = (UpgradeInfoRsp.PackageInfo) msg.obj;
                // The download URL is stored in the static field before either dialog is shown, so
                // anything reading it afterwards sees the new URL.
                AppConstants.playStoreUrlPrefix = packageInfo.getDownloadUrl();
                boolean force = packageInfo.isForce();
                if (force) BaseActivity.accessShowForcedAppUpgradeDialog(activity);
                else BaseActivity.accessShowOptionalAppUpgradeDialog(activity);
                break;
        }
    }
}
