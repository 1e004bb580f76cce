/*
 * Toggles a plan's enable flag in place and reports the changed PlanTimeInfo through
 * onSwitchToggled.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

import com.quadanex.cleanrobot.bean.PlanTimeInfo;

class PlanSwitchClickListener implements View.OnClickListener {
    final PlanAdapter adapter;
    final PlanTimeInfo info;

    PlanSwitchClickListener(PlanAdapter adapter, PlanTimeInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            int oldState = info.getEnable();
            // Any value other than 0 becomes 0, and 0 becomes 1. The flag is flipped only when a
            // listener exists, so without one the plan stays unchanged.
            int newState = oldState == 0 ? 1 : 0;
            info.setEnable(newState);
            adapter.listener.onSwitchToggled(info);
        }
    }
}
