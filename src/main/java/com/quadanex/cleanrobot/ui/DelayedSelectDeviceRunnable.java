/*
 * Runnable that re-sends the currently recorded device id to the native layer;
 * UpgradeStatusPollRunnable posts it 45 seconds after a successful upgrade request.
 */
package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

class DelayedSelectDeviceRunnable implements Runnable {
    final UpgradeStatusPollRunnable owner;

    DelayedSelectDeviceRunnable(UpgradeStatusPollRunnable owner) {
        this.owner = owner;
    }

    /**
     * Reads AppState.recordId at run time, not when it was posted, so it sends whatever id is
     * current then.
     */
    @Override public void run() {
        NativeCaller.SelectedDeviceId(AppState.recordId);
    }
}
