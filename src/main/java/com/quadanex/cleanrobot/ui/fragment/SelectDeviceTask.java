/*
 * Selects the recorded device again in the native layer, reading AppState.recordId when it runs.
 * FirmwareUpgradeCheckTask posts it 30 seconds after a zero upgrade result.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

class SelectDeviceTask implements Runnable {
    final FirmwareUpgradeCheckTask owner;
    
    SelectDeviceTask(FirmwareUpgradeCheckTask handlerAnonInnerCls2) {
        this.owner = handlerAnonInnerCls2;
    }
    public void run() {
        NativeCaller.SelectedDeviceId(AppState.recordId);
    }
}
