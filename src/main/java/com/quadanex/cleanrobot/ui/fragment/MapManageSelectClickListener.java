/*
 * Click handler that shows the loading dialog with the fragment's default timeout, then asks
 * native code to select a plan, passing the stored map index, 0 and 2.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class MapManageSelectClickListener implements View.OnClickListener {
    final MapManageFragment mapManageFragment;
    final int mapIndex;

    MapManageSelectClickListener(MapManageFragment mapManageFragment, int i) {
        this.mapManageFragment = mapManageFragment;
        this.mapIndex = i;
    }

    @Override
    public void onClick(View view) {
        this.mapManageFragment.showLoadingWithDefaultTimeout();
        NativeCaller.UserSelectMapPlan(this.mapIndex, 0, 2);
    }
}
