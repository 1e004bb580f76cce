/*
 * Validates a map name typed into the save dialog and, if it passes, shows loading, stores it as
 * the pending name and calls DeviceSetWaitingMaps(1). Mode 1 clears pendingDeviceSwitch, and any
 * other mode sets it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.LoadingManager;

class SaveMapClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;
    final int mode;

    SaveMapClickListener(HomeFragment fragment, int i) {
        homeFragment = fragment;
        mode = i;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            homeFragment.pendingDeviceSwitch = false;
        } else {
            homeFragment.pendingDeviceSwitch = true;
        }
        homeFragment.currentMapName = homeFragment.saveMapDialog.getInput();
        if (TextUtils.isEmpty(homeFragment.currentMapName)) {
            LoadingManager.getInstance().showLoading(homeFragment.context.getString(R.string.clean_plan_input_map_name));
        } else if (homeFragment.currentMapName.getBytes().length > 32) {
            LoadingManager.getInstance().showLoading(homeFragment.context.getString(R.string.name_length_limit));
        } else {
            homeFragment.showLoadingWithDefaultTimeout();
            homeFragment.pendingMapName = homeFragment.currentMapName;
            NativeCaller.DeviceSetWaitingMaps(1);
        }
    }
}
