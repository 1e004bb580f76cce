/*
 * Turns the register response code in ActivityRegister.mResponse into feedback. 10004 flags the
 * account field with the already-exists tip, 13002 shows only the invalid-parameter tip, and any
 * other code clears the tip to an empty string.
 */
package com.quadanex.cleanrobot.ui.login;

import com.quadanex.cleanrobot.R;

class RegisterResultRunnable  implements Runnable {
    private final ActivityRegister activity;

    RegisterResultRunnable(ActivityRegister activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (activity.mResponse.getResult()) {
            case 10004:
                activity.setAccountErrorState(true);
                activity.showErrorTip(activity.getString(R.string.login_user_already_exists));
                break;

            case 13002:
                activity.showErrorTip(activity.getString(R.string.login_invalid_request_parameter));
                break;

            default:
                activity.showErrorTip("");
        }
    }
}
