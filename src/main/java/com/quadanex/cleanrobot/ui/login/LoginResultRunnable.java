package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;

class LoginResultRunnable implements Runnable {

    private final ActivityLogin activity;

    LoginResultRunnable(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The result is read when this runs, not when it was posted.
        switch (activity.response.getResult()) {
            // 10008 and 10005 both mark the account field with the same tip.
            case 10008:
                activity.accountErrorDispose(true);
                activity.setTip(activity.getString(R.string.login_user_not_exists));
                break;

            // 10003 and 10002 share the password field mark and tip.
            case 10003:
            case 10002:
                activity.passwordErrorDispose(true);
                activity.setTip(activity.getString(R.string.login_error_psw));
                break;

            case 10010:
                activity.passwordErrorDispose(true);
                String tip = activity.getString(R.string.login_error_too_many_times);
                activity.setTip(tip);
                break;

            case 10005:
                activity.accountErrorDispose(true);
                activity.setTip(activity.getString(R.string.login_user_not_exists));
                break;

            // Marks no field and only shows the tip.
            case 13002:
                activity.setTip(activity.getString(R.string.login_invalid_request_parameter));
                break;

            // Unlisted results mark no field and pass an empty tip.
            default:
                activity.setTip("");
        }
    }
}
