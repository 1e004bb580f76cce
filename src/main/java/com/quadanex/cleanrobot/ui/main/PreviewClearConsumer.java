/*
 * Rx consumer that ignores the emitted string and clears and then refreshes the clean plan
 * controller's background, so it acts on the signal alone.
 */
package com.quadanex.cleanrobot.ui.main;

import android.graphics.drawable.Drawable;

import io.reactivex.functions.Consumer;

class PreviewClearConsumer implements Consumer<String> {
    final ActivityCleanPlan plan;

    PreviewClearConsumer(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void accept(String s) {
        plan.cleanPlanController.setBackground((Drawable) null);
        plan.cleanPlanController.refresh();
    }
}
