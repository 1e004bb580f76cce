/*
 * Closes the current screen by popping the fragment back stack. Any exception from that, such as a
 * null fragment manager, is logged with its message under "SettingsFragment" and not rethrown, so
 * the click does not crash the screen.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;
import android.view.View;

class ZeroCalibrationClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    
    ZeroCalibrationClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }
    @Override
    public void onClick(View view) {
        try {
            this.fragment.getFragmentManager().popBackStack();
        } catch (Exception exception) {
            Log.e("SettingsFragment",
                    new StringBuilder().append("Exception: ")
                            .append("showZeroCalibrationTipDialog")
                            .append(" ----")
                            .append(">>>")
                            .append(exception.getMessage())
                            .toString());
        }
    }
}
