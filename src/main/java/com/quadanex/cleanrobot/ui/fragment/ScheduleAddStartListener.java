/*
 * Loop-view listener that stores the selected item index straight into the schedule fragment's
 * hourOfDay, so each index is used as the hour.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.quadanex.cleanrobot.view.loopview.OnItemSelectedListener;

/**
 * 小时监听器
 */
class ScheduleAddStartListener implements OnItemSelectedListener {
    final ScheduleAddFragment scheduleAddFragment;

    ScheduleAddStartListener(ScheduleAddFragment scheduleaddfragment) {
        scheduleAddFragment = scheduleaddfragment;
    }

    @Override
    public void onItemSelected(int hour) {
        Log.d("debug", (new StringBuilder()).append("Item ").append(hour).toString());
        // This shares the field with ScheduleAddTimeListener, so whichever control fired last
        // decides the hour.
        scheduleAddFragment.hourOfDay = hour;
    }
}
