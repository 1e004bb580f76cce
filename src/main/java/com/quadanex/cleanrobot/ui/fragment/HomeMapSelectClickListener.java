/*
 * Click handler that asks native code to select a map plan: it shows the loading dialog, queues
 * timeout message 0 on uiHandler for 10000 ms, and passes the current map head id, the stored
 * index and 2.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class HomeMapSelectClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;
    final int mapIndex;

    HomeMapSelectClickListener(HomeFragment homeFragment, int i) {
        this.homeFragment = homeFragment;
        this.mapIndex = i;
    }

    @Override
    public void onClick(View view) {
        this.homeFragment.showLoadingDialog();
        this.homeFragment.uiHandler.sendEmptyMessageDelayed(0, 10000L);
        int mapHeadId = this.homeFragment.mapController.getMapHeadId();
        NativeCaller.UserSelectMapPlan(mapHeadId, this.mapIndex, 2);
    }
}
