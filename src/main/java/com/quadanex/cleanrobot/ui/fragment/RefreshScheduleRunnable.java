/*
 * Runnable that makes the schedule screen refresh its water level on whatever thread runs it.
 */
package com.quadanex.cleanrobot.ui.fragment;

class RefreshScheduleRunnable implements Runnable {
    final ScheduleAddFragment fragment;

    @Override
    public void run() {
        fragment.refreshWaterLevel();
    }

    RefreshScheduleRunnable(ScheduleAddFragment scheduleFragment) {
        fragment = scheduleFragment;
    }
}
