/*
 * Runnable that opens the clean plan screen for the currently selected map name, with no room
 * plan, the value 1 and the byte data given at construction.
 */
package com.quadanex.cleanrobot.ui.fragment;

class MapManageRefreshTask implements Runnable {
    final MapManageFragment mapManageFragment;
    final byte[] data;

    MapManageRefreshTask(MapManageFragment mapManageFragment, byte[] bArr) {
        this.mapManageFragment = mapManageFragment;
        this.data = bArr;
    }

    @Override
    public void run() {
        this.mapManageFragment.startCleanPlanActivity(this.mapManageFragment.getSelectedMapName(), null, 1, this.data);
    }
}
