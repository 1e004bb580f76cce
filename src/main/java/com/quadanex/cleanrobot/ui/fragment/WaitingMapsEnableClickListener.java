/*
 * A click handler that sets the fragment's pending device switch flag and shows loading with the
 * default timeout. It then asks the native layer to set waiting maps to 1.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class WaitingMapsEnableClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    WaitingMapsEnableClickListener(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pendingDeviceSwitch = true;
        fragment.showLoadingWithDefaultTimeout();
        NativeCaller.DeviceSetWaitingMaps(1);
    }
}
