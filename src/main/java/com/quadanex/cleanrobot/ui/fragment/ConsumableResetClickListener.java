/*
 * Click handler that shows a loading indicator, asks the device through the native layer to reset
 * the counter for this consumable's type, and logs the type sent.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.bean.ConsumablesInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class ConsumableResetClickListener implements View.OnClickListener {
    final ConsumablesInfo info;
    final MaterialBuyFragment fragment;

    ConsumableResetClickListener(MaterialBuyFragment materialBuyFragment, ConsumablesInfo consumablesInfo) {
        this.fragment = materialBuyFragment;
        this.info = consumablesInfo;
    }

    @Override
    public void onClick(View view) {
        // Shown before the native request, so feedback appears while the reply is awaited.
        this.fragment.showLoadingWithDefaultTimeout();
        NativeCaller.DeviceResetConsumables(this.info.getType());
        RobotLog.info("MaterialFragment", "info.getType() : " + this.info.getType());
    }
}
