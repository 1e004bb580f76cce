/*
 * Handles a tap on a list item. It closes the power mode dialog unless the activity is finishing,
 * then passes the tapped position unchanged as the clean preference.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class HomeMapItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    HomeMapItemClickListener(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (fragment.powerModeDialog != null && !fragment.activity.isFinishing()) {
            fragment.powerModeDialog.dismiss();
        }
        fragment.setCleanPreference(i);
    }
}
