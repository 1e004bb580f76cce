/*
 * Click handler that forwards a view click to the activity's back-navigation handling, exactly as
 * if the back key were pressed.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.onBackPressed();
    }

}
