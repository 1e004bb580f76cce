/*
 * Turns a press on the remote control view into a manual drive command. The button number becomes
 * a mode code, which is stored on the fragment as defaultMode and sent to the device for the
 * current record id.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.view.ControlView;

class ManualControlListener implements ControlView.RemoteViewClickListener {
    final ManualControlFragment fragment;

    @Override
    public void onSelectionChanged(int buttonNumber) {

        RobotLog.info(ManualControlFragment.logTag, (new StringBuilder()).append("OnClickListener : ").append(buttonNumber).toString());
        // Button 0 sends 1, button 1 sends 3, button 2 sends 4 and button 3 sends 2; any other
        // number, including a negative one, sends 5.
        if (buttonNumber == 0) {
            fragment.defaultMode = 1;
        } else if (buttonNumber == 1) {
            fragment.defaultMode = 3;
        } else if (buttonNumber == 2) {
            fragment.defaultMode = 4;
        } else if (buttonNumber == 3) {
            fragment.defaultMode = 2;
        } else {
            fragment.defaultMode = 5;
        }
        NativeCaller.DeviceManualCtrl(AppState.recordId, fragment.defaultMode);

    }

    ManualControlListener(ManualControlFragment manualControlFragment) {
        fragment = manualControlFragment;
    }
}
