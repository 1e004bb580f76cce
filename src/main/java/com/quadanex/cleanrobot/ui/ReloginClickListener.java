/*
 * Click handler that logs the user out through the activity, used wherever a button must end the
 * session.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

class ReloginClickListener implements View.OnClickListener {
    ReloginClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override public void onClick(View view) {
        activity.logout();
    }
}
