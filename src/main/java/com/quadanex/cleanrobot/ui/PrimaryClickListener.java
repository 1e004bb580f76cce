/*
 * Click handler that opens the app's market page through the activity; SecondaryClickListener does
 * the same.
 */
package com.quadanex.cleanrobot.ui;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {
    final BaseActivity activity;

    PrimaryClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.openMarketPage();
    }

}
