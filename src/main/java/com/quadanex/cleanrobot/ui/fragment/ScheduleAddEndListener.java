/*
 * Loop-view listener that stores the selected item index straight into the schedule fragment's
 * minuteOfHour, so each index is used as the minute itself.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.quadanex.cleanrobot.view.loopview.OnItemSelectedListener;

/**
 * 分钟监听器
 */
class ScheduleAddEndListener implements OnItemSelectedListener {
    final ScheduleAddFragment scheduleAddFragment;

    ScheduleAddEndListener(ScheduleAddFragment scheduleaddfragment) {
        scheduleAddFragment = scheduleaddfragment;
    }

    @Override
    public void onItemSelected(int index) {
        Log.d("debug", (new StringBuilder()).append("Item ").append(index).toString());
        // This shares the field with ScheduleAddTimeListener, so whichever control fired last
        // decides the minute.
        scheduleAddFragment.minuteOfHour = index;
    }
}
