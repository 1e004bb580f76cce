/*
 * Applies the outcome of a rename. On result 0, the trimmed input becomes AppState.tag and the
 * alias of the first device whose id equals AppState.recordId, then the screen is popped and a
 * success message is shown. Any other result shows a failure message and leaves the screen open.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.LoadingManager;

class RenameDeviceTask implements Runnable {
    final RobotNameFragment fragment;

    RenameDeviceTask(RobotNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.response.getResult() == 0) {
            AppState.tag = fragment.nameEdit.getText().toString().trim();
            for (Device device : BridgeService.sDevices) {
                if (AppState.recordId == device.getDevid()) {
                    device.setAlias(AppState.tag);
                    // Stops at the first device with a matching id.
                    break;
                }
            }
            fragment.getFragmentManager().popBackStack();
            LoadingManager.getInstance().showLoading(fragment.context.getString(R.string.setting_device_name_succ));
        } else {
            LoadingManager.getInstance().showLoading(fragment.context.getString(R.string.setting_device_name_failed));
        }
    }
}
