/*
 * Cancels the divide state and then shows the set-failed message through the shared LoadingManager
 * instance.
 */
package com.quadanex.cleanrobot.ui.main;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class SetFailedTask implements Runnable {
    final ActivityCleanPlan plan;

    SetFailedTask(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void run() {
        plan.cancelDivide();
        LoadingManager.getInstance().showLoading(plan.context.getString(R.string.set_failed));
    }
}
