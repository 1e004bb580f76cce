/*
 * On click, stops any cleaning through the home fragment and then shows the history map, in that
 * order.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class HomeRefreshClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    HomeRefreshClickListener(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.homeFragment.stopClean(this.homeFragment.activity);
        this.homeFragment.showHistoryMap();
    }
}
