/*
 * Applies one warning to the home warning bar. A zero faultCode clears the bar; for type 9 it
 * clears only when the current text is one of the two edit tips. A non-zero code shows the bar and
 * passes the code to the handler for its type.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;

class HomeWarnRunnable implements Runnable {
    final HomeFragment fragment;
    final int faultCode;
    final int type;

    HomeWarnRunnable(HomeFragment homeFragment, int type, int faultCode) {
        this.fragment = homeFragment;
        this.type = type;
        this.faultCode = faultCode;
    }

    @Override
    public void run() {
        RobotLog.info("HomeFragment", "handleWarn -> type : " + this.type + ", faultCode : " + this.faultCode);
        // While addAreaLayout is VISIBLE, only type 9 is applied. Other warnings are dropped,
        // not queued.
        if (this.fragment.addAreaLayout.getVisibility() != View.VISIBLE || this.type == 9) {
            // Type 9 clears only its own edit tips, so a message set by another type stays
            // visible.
            if (this.type == 9 && this.faultCode == 0) {
                if (TextUtils.equals(this.fragment.warnText.getText(), this.fragment.context.getString(R.string.home_area_edit_tip)) || TextUtils.equals(this.fragment.warnText.getText(), this.fragment.context.getString(R.string.home_wall_edit_tip))) {
                    this.fragment.warnText.setText("");
                    this.fragment.warnLayout.setVisibility(View.GONE);
                }
            } else if (this.faultCode == 0) {
                this.fragment.warnText.setText("");
                this.fragment.warnLayout.setVisibility(View.GONE);
            } else {
                // The bar is shown before dispatch, so an unknown type leaves it visible with its
                // previous text.
                this.fragment.warnLayout.setVisibility(View.VISIBLE);
                switch (this.type) {
                    case 0:
                        this.fragment.showGiveBackFault(this.faultCode);
                        return;
                    case 1:
                        this.fragment.showFault(this.faultCode);
                        return;
                    case 2:
                        this.fragment.showLowPowerTip(this.faultCode);
                        return;
                    case 3:
                        this.fragment.showStatusTip(this.faultCode);
                        return;
                    case 9:
                        this.fragment.showEditTip(this.faultCode);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
