/*
 * Shows a CommonToast, then sets result code 0 and finishes the plan activity, in that order.
 */
package com.quadanex.cleanrobot.ui.main;

import com.quadanex.cleanrobot.view.CommonToast;

class FinishWithTipTask implements Runnable {
    final ActivityCleanPlan plan;

    FinishWithTipTask(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void run() {
        new CommonToast(plan.context).show();
        plan.setResult(0);
        plan.finish();
    }
}
