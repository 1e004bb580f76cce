package com.quadanex.cleanrobot.ui.main;

import io.reactivex.h_2;

class DelayedEmptySubscriber implements io.reactivex.i<String> {
    final ActivityCleanPlan plan;

    DelayedEmptySubscriber(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void a(h_2<String> emitter) {
        // Blocks the subscribing thread for one second, then emits a string that serves only as a
        // signal and carries no data.
        plan.sleepMillis(1000L);
        emitter.onNext("");
    }
}
