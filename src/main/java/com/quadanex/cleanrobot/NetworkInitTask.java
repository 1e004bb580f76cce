/*
 * Adapts BridgeService.initNetWork to an RxJava source. Subscribing runs it on the subscribing
 * thread and emits nothing, so the stream never completes.
 */
package com.quadanex.cleanrobot;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class NetworkInitTask implements ObservableOnSubscribe<String> {

    final BridgeService service;

    NetworkInitTask(BridgeService bridgeService) {
        this.service = bridgeService;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        service.initNetWork();
    }
}
