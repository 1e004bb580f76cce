package com.quadanex.cleanrobot.ui.fragment;

import io.reactivex.h_2;
import io.reactivex.i;

class HomeDelayedEmitter implements i<String> {
    final HomeFragment fragment;

    HomeDelayedEmitter(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void a(h_2<String> emitter) {
        this.fragment.checkCacheDevice();
        // onNext fires two seconds after checkCacheDevice returns; the empty string carries no
        // data.
        this.fragment.sleepMillis(2000L);
        emitter.onNext("");
    }
}
