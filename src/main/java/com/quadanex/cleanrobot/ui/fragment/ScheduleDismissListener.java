/*
 * Picker callback for the schedule screen: each call invokes the options picker's l() and then
 * logs element 0 of the array returned by its k().
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

/**
 * OnDismissListener for the schedule options picker.
 */
class ScheduleDismissListener implements com.bigkoo.pickerview.d.b_2 {
    final ScheduleAddFragment fragment;

    @Override
    public void a(Object obj) {
        fragment.optionsPicker.l();
        // Indexing [0] needs the array from k() to hold at least one element.
        Log.e("ScheduleAddFragment", (new StringBuilder()).append("onDismiss: onOptionsSelect ").append(fragment.optionsPicker.k()[0]).toString());
    }

    ScheduleDismissListener(ScheduleAddFragment scheduleAddFragment) {
        fragment = scheduleAddFragment;
    }
}
