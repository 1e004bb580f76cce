/*
 * Click handler that sets the static BaseActivity.sCancelUpgrade flag to true; being static, it is
 * shared by every activity instance and this listener never resets it.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

class FlagSetClickListener implements View.OnClickListener {

    FlagSetClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override public void onClick(View v) {
        BaseActivity.sCancelUpgrade = true;
    }
}
