/*
 * Selects the map plan at the stored position through the native layer, after showing a loading
 * dialog and queuing message 0 on uiHandler with a 10-second delay. The delayed message is queued
 * before the native call, so it is in place whatever the call does.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class HomeMapPlanClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final int position;
    
    HomeMapPlanClickListener(HomeFragment homeFragment,
            int postion) {
        this.fragment = homeFragment;
        this.position = postion;
    }
    public void onClick(View view) {
        this.fragment.showLoadingDialog();
        this.fragment.uiHandler.sendEmptyMessageDelayed(0, 10000L);
        NativeCaller.UserSelectMapPlan(this.position, 0,
                2);
    }
}
