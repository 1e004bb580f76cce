/*
 * Turns the login response code in ActivityLogin.mResponse into on-screen feedback.
 * Account-related codes flag the account field and credential codes flag the password field; each
 * listed code sets its own error tip.
 */
package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;

class LoginResultRunnable implements Runnable {

    private final ActivityLogin activity;

    LoginResultRunnable(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Codes 10008 and 10005 both report a missing user, and 10002 and 10003 share the
        // wrong-password tip. 10010 flags the password field with the too-many-attempts tip, and
        // 13002 sets only a tip with no field flag.
        switch (activity.mResponse.getResult()) {
            case 10008:
                activity.setAccountError(true);
                activity.setErrorTip(activity.getString(R.string.login_user_not_exists));
                break;

            case 10003:
            case 10002:
                activity.setPasswordError(true);
                activity.setErrorTip(activity.getString(R.string.login_error_psw));
                break;

            case 10010:
                activity.setPasswordError(true);
                String tip = activity.getString(R.string.login_error_too_many_times);
                activity.setErrorTip(tip);
                break;

            case 10005:
                activity.setAccountError(true);
                activity.setErrorTip(activity.getString(R.string.login_user_not_exists));
                break;

            case 13002:
                activity.setErrorTip(activity.getString(R.string.login_invalid_request_parameter));
                break;

            // Any unlisted code clears the tip to an empty string and does not touch the field
            // flags.
            default:
                activity.setErrorTip("");
        }
    }
}
