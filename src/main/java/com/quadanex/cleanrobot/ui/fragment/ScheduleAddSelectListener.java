/*
 * Passes the action and selection list from ScheduleSelectFragment unchanged to
 * ScheduleAddFragment.onSelectCallback, which does all of the handling.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.bean.SelectInfo;

import java.util.List;

/**
 * 选择监听器
 */
class ScheduleAddSelectListener implements ScheduleSelectFragment.OnSelectListener {
    final ScheduleAddFragment scheduleAddFragment;

    ScheduleAddSelectListener(ScheduleAddFragment scheduleaddfragment) {
        scheduleAddFragment = scheduleaddfragment;
    }

    @Override
    public void onSelectResult(int action, List<SelectInfo> list) {
        scheduleAddFragment.onSelectCallback(action, list);
    }
}
