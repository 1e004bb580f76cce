package com.quadanex.cleanrobot;

import io.reactivex.h_2;
import io.reactivex.i;

/**
 * Its only work is the blocking BridgeService.initNetWork call; it never emits a value.
 */
class NetworkInitTask implements i<String> {

    final BridgeService service;

    NetworkInitTask(BridgeService bridgeService) {
        this.service = bridgeService;
    }

    @Override
    public void a(h_2<String> emitter) {
        service.initNetWork();
    }
}
