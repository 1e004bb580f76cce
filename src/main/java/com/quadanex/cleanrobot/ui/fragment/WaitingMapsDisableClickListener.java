/*
 * A click handler that clears the fragment's pending device switch flag and shows loading with the
 * default timeout. It then tells the native layer to set waiting maps to 0.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class WaitingMapsDisableClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    WaitingMapsDisableClickListener(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pendingDeviceSwitch = false;
        fragment.showLoadingWithDefaultTimeout();
        NativeCaller.DeviceSetWaitingMaps(0);
    }
}
