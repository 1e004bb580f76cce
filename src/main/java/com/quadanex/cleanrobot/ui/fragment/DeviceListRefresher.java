/*
 * Redraws the fragment's device list, updates the select text visibility, then sends an empty
 * message 0 to handler2; the adapter and handler steps are skipped when either is null.
 */
package com.quadanex.cleanrobot.ui.fragment;

class DeviceListRefresher implements Runnable {
    final DevicesFragment fragment;
    
    DeviceListRefresher(DevicesFragment devicesFragment) {
        this.fragment = devicesFragment;
    }
    public void run() {
        if (this.fragment.deviceAdapter != null) {
            this.fragment.deviceAdapter.notifyDataSetChanged();
        }
        this.fragment.updateSelectTextVisibility();
        if (this.fragment.handler2 != null) {
            this.fragment.handler2.sendEmptyMessage(0);
        }
    }
}
