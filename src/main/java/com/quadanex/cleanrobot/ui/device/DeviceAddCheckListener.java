/*
 * Ties the next button of ActivityDeviceAdd to a checkbox: checking it enables the button,
 * unchecking disables it, by writing the activity's nextButton field directly.
 */
package com.quadanex.cleanrobot.ui.device;

import android.widget.CompoundButton;

class DeviceAddCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ActivityDeviceAdd activity;

    DeviceAddCheckListener(ActivityDeviceAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.nextButton.setEnabled(isChecked);
    }
}
