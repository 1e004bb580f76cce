/*
 * Runnable run after a password reset succeeds: it shows the success message, clears the
 * "user_info" preferences, passes 0 and an empty string to NativeCaller.SetUserInfo and returns to
 * ActivityLogin.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Intent;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class ResetSuccessTask implements Runnable {
    final ActivityReset reset;

    ResetSuccessTask(ActivityReset activityReset) {
        this.reset = activityReset;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.reset.getString(R.string.login_reset_psw_success));
        SpUtil.clearPrefs(this.reset, "user_info");
        NativeCaller.SetUserInfo(0, "");
        Intent intent = new Intent(this.reset, ActivityLogin.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing login
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.reset.startActivity(intent);
    }
}
