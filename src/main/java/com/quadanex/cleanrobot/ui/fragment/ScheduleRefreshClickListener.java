/*
 * Click handler that tells the schedule fragment to delete the selected plan; all the work is in
 * deleteSelectedPlan.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class ScheduleRefreshClickListener implements View.OnClickListener {
    final ScheduleFragment scheduleFragment;

    ScheduleRefreshClickListener(ScheduleFragment scheduleFragment) {
        this.scheduleFragment = scheduleFragment;
    }

    @Override
    public void onClick(View view) {
        this.scheduleFragment.deleteSelectedPlan();
    }
}
