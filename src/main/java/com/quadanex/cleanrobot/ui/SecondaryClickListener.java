/*
 * Click handler that opens the app's market page through the activity, matching
 * PrimaryClickListener.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
    final BaseActivity activity;

    SecondaryClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.openMarketPage();
    }

}
