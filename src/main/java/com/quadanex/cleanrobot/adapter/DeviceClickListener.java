/*
 * Logs a grid row's click and forwards its fixed position to the owning DeviceGridAdapter's
 * listener via onDeviceClick. The listener is read at click time; if none is set, only the log is
 * written.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

import com.dorrorix.util.RobotLog;

class DeviceClickListener implements View.OnClickListener {

    private final DeviceGridAdapter owner;
    private final int position;


    DeviceClickListener(DeviceGridAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RobotLog.info(DeviceGridAdapter.TAG, "deviceLayout onClick : " + position);
        if (owner.listener != null)
            owner.listener.onDeviceClick(position);
    }

}
