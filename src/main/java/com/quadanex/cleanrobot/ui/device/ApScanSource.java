/*
 * Rx source that counts the device access points the activity can see, emits that count once and
 * logs it.
 */
package com.quadanex.cleanrobot.ui.device;

import android.os.Build;

import com.dorrorix.util.RobotLog;

import io.reactivex.ObservableEmitter;

class ApScanSource implements io.reactivex.ObservableOnSubscribe<Integer> {
    final ActivityDeviceConnect activity;

    ApScanSource(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<Integer> emitter) {
        // On API 27 and above Wi-Fi is turned off and on with 5 second pauses, so this step alone
        // blocks for about 10 seconds and needs a background scheduler.
        if (Build.VERSION.SDK_INT >= 27) {
            this.activity.wifiHelper.setWifiEnabled(false);
            this.activity.sleepMillis(5000);
            this.activity.wifiHelper.setWifiEnabled(true);
            this.activity.sleepMillis(5000);
            this.activity.wifiHelper.setWifiEnabled(true);
        }
        // Scan up to 20 times until at least one device AP is found
        for (int i = 0; i < 20 && this.activity.getDeviceApCount() <= 0; i++) {
        }
        // Whatever count remains is emitted, including 0 after all tries, without calling
        // onComplete.
        int size = this.activity.getDeviceApCount();
        emitter.onNext(Integer.valueOf(size));
        StringBuilder sb = new StringBuilder();
        sb.append("getDeviceAp size : ");
        sb.append(size);
        RobotLog.info("ActivityDeviceConnect", sb.toString());
    }
}
