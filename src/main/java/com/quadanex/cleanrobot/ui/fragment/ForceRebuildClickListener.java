/*
 * Click listener that calls NativeCaller.DeviceForceRebuildMap, with no arguments, each time it
 * fires, whatever view was clicked.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class ForceRebuildClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    ForceRebuildClickListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        NativeCaller.DeviceForceRebuildMap();
    }
}
