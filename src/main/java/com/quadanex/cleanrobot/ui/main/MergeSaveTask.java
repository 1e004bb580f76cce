/*
 * Runs after a merge or split save. It cancels the divide state, and if either save flag is
 * pending, it switches the plan to mode view 22 with the finish label and the finish-or-edit tip.
 * It then always requests every global map from the device.
 */
package com.quadanex.cleanrobot.ui.main;

import android.util.Log;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class MergeSaveTask implements Runnable {
    final ActivityCleanPlan plan;

    MergeSaveTask(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void run() {
        plan.cancelDivide();
        Log.e("ActivityCleanPlan", "run: --------===>>. mClickMergeSave " + plan.saveMergePending + " ,mClickSplitSave= " + plan.saveSplitPending);
        // The merge and split branches do the same work; with neither flag set, the mode view and
        // both texts keep their current values.
        if (plan.saveMergePending) {
            plan.setModeView(22);
            plan.nextText.setText(plan.getString(R.string.clean_plan_finish));
            plan.tipSummaryText.setText(plan.context.getString(R.string.clean_plan_finish_or_editing));
        } else if (plan.saveSplitPending) {
            plan.setModeView(22);
            plan.nextText.setText(plan.getString(R.string.clean_plan_finish));
            plan.tipSummaryText.setText(plan.context.getString(R.string.clean_plan_finish_or_editing));
        }
        RobotLog.info("ActivityCleanPlan", "getGlobalMapData : 30971 " + Integer.toBinaryString(30971));
        NativeCaller.DeviceGetAllGlobalMap();
    }
}
