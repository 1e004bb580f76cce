/*
 * Runnable that opens the clean plan screen for the selected map name, passing a null plan, 1 and
 * the byte array it was built with.
 */
package com.quadanex.cleanrobot.ui.fragment;

class MapManageReloadTask implements Runnable {
    final MapManageFragment mapManageFragment;
    final byte[] data;

    MapManageReloadTask(MapManageFragment mapManageFragment, byte[] bArr) {
        this.mapManageFragment = mapManageFragment;
        this.data = bArr;
    }

    @Override
    public void run() {
        this.mapManageFragment.startCleanPlanActivity(this.mapManageFragment.getSelectedMapName(), null, 1, this.data);
    }
}
