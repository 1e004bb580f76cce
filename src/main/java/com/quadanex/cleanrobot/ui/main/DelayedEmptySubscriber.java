/*
 * Rx source that sleeps one second on the subscribing thread through the plan's sleepMillis, then
 * emits one empty string as a delay signal.
 */
package com.quadanex.cleanrobot.ui.main;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DelayedEmptySubscriber implements ObservableOnSubscribe<String> {
    final ActivityCleanPlan plan;

    DelayedEmptySubscriber(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        plan.sleepMillis(1000L);
        emitter.onNext("");
    }
}
