/*
 * Turns the reset response code in ActivityReset.mResponse into an error tip. Each listed code
 * shows its own message and no field error state is changed.
 */
package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;

class ResetResultRunnable implements Runnable {

    private final ActivityReset activity;

    ResetResultRunnable(ActivityReset activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 10008 reports a missing user, 10011 asks for the code again, 10012 reports the code does
        // not exist, and 10010 reports too many attempts.
        switch (activity.mResponse.getResult()) {
            case 10008:
                activity.showErrorTip(activity.getResources().getString(R.string.login_user_not_exists));
                break;
            case 10011:
                activity.showErrorTip(activity.getResources().getString(R.string.login_error_code_input_again));
                break;
            case 10012:
                activity.showErrorTip(activity.getResources().getString(R.string.login_error_code_not_exist));
                break;
            case 10010:
                activity.showErrorTip(activity.getResources().getString(R.string.login_error_too_many_times));
                break;
            // Any unlisted code clears the tip to an empty string.
            default:
                activity.showErrorTip("");
        }
    }
}
