/*
 * Runs on the UI thread when a verification-screen request returns a non-zero result. It disables
 * all six code boxes, then uses the switch to map the result held in activity.mResponse to a
 * message string. A result with no case leaves the error tip unchanged.
 */
package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;

class VerificationErrorTask implements Runnable {

    final ActivityVerification activity;


    VerificationErrorTask(ActivityVerification activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With enabled false, updateCodeBoxes ignores the focus argument and leaves the selection
        // states as they were.
        activity.updateCodeBoxes(false, activity.code.length());
        switch (activity.mResponse.getResult()) {
            case 10011:
                activity.showErrorTip(activity.getString(R.string.login_error_code_input_again));
                break;
            case 10012:
                activity.showErrorTip(activity.getString(R.string.login_error_code_not_exist));
                break;
            case 10004:
                activity.showErrorTip(activity.getString(R.string.login_user_already_exists));
                break;
            case 10017:
                activity.showErrorTip(activity.getString(R.string.login_send_code_one_minute));
                break;
            case 13002:
                activity.showErrorTip(activity.getString(R.string.login_invalid_request_parameter));
                break;

        }
    }

}
