/*
 * Reads the send-code result stored in ActivityForgetPsw.mResponse. Code 10017 flags the code
 * field and shows the one-minute resend tip; any other result leaves the screen unchanged.
 */
package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;

class ForgetPswCodeSentRunnable implements Runnable {

    private final ActivityForgetPsw activity;

    ForgetPswCodeSentRunnable(ActivityForgetPsw activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (10017 == activity.mResponse.getResult()) {
            activity.setCodeError(true);
            activity.setErrorTip(activity.getString(R.string.login_send_code_one_minute));
        }
    }
}
