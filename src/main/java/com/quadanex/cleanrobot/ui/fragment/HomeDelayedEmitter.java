/*
 * Observable source that, on subscribe, runs the home fragment's cached-device check, waits 2000
 * ms through the fragment's sleep, then emits one empty string; onComplete is not called.
 */
package com.quadanex.cleanrobot.ui.fragment;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class HomeDelayedEmitter implements ObservableOnSubscribe<String> {
    final HomeFragment fragment;

    HomeDelayedEmitter(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        this.fragment.checkCacheDevice();
        this.fragment.sleep(2000L);
        emitter.onNext("");
    }
}
