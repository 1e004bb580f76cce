/*
 * Logs a grid row's select click and forwards its fixed position to the owning DeviceGridAdapter's
 * listener via onSelectClick. The listener is read at click time; if it is null, only the log is
 * written.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

import com.dorrorix.util.RobotLog;

class SelectClickListener implements View.OnClickListener {

    private final DeviceGridAdapter owner;
    private final int position;

    SelectClickListener(DeviceGridAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RobotLog.info(DeviceGridAdapter.TAG, "selectLayout onClick : " + position);
        if (owner.listener != null)
            owner.listener.onSelectClick(position);
    }
}
