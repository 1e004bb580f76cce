/*
 * Copies every TimePicker change into the schedule fragment's hourOfDay and minuteOfHour, the same
 * fields that the two loop-view listeners also write.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.TimePicker;

/**
 * 时间监听器
 */
class ScheduleAddTimeListener implements TimePicker.OnTimeChangedListener {
    final ScheduleAddFragment scheduleAddFragment;

    ScheduleAddTimeListener(ScheduleAddFragment scheduleaddfragment) {
        scheduleAddFragment = scheduleaddfragment;
    }

    @Override
    public void onTimeChanged(TimePicker timepicker, int hour, int minute) {
        scheduleAddFragment.hourOfDay = hour;
        scheduleAddFragment.minuteOfHour = minute;
    }
}
