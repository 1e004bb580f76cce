/*
 * Cancels the divide state and then shows the split-failed message through the shared
 * LoadingManager instance.
 */
package com.quadanex.cleanrobot.ui.main;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class SplitFailedTask implements Runnable {
    final ActivityCleanPlan plan;

    SplitFailedTask(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void run() {
        plan.cancelDivide();
        LoadingManager.getInstance().showLoading(plan.context.getString(R.string.clean_plan_split_failed));
    }
}
