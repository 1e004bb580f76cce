/*
 * Runnable that switches between the empty state and the plan list: with no plans it shows
 * noPlansLayout and hides the list, otherwise it does the reverse and gives the adapter the
 * fragment's map info list before redrawing.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class ScheduleUpdateListTask implements Runnable {
    final ScheduleFragment scheduleFragment;

    ScheduleUpdateListTask(ScheduleFragment scheduleFragment) {
        this.scheduleFragment = scheduleFragment;
    }

    @Override
    public void run() {
        if (this.scheduleFragment.planList.isEmpty()) {
            this.scheduleFragment.noPlansLayout.setVisibility(View.VISIBLE);
            this.scheduleFragment.planListView.setVisibility(View.GONE);
            return;
        }
        this.scheduleFragment.noPlansLayout.setVisibility(View.GONE);
        this.scheduleFragment.planListView.setVisibility(View.VISIBLE);
        this.scheduleFragment.planAdapter.setMapInfos(this.scheduleFragment.mapInfoList);
        this.scheduleFragment.planAdapter.notifyDataSetChanged();
    }
}
