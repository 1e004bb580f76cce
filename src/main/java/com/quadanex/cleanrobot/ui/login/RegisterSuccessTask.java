/*
 * Runs on the UI thread after a successful command 2011. It shows the registration-success message
 * through LoadingManager, then finishes the verification activity.
 */
package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class RegisterSuccessTask implements Runnable {

    final ActivityVerification activity;

    RegisterSuccessTask(ActivityVerification activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(activity.getString(R.string.login_register_success));
        activity.finish();
    }

}
