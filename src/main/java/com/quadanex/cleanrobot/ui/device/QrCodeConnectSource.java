/*
 * Rx source for setup started from a QR code. It reads the target SSID, password and local IP from
 * the launching intent and goes on only if the phone is already on a robot access point. In that
 * case it emits 1 in connect mode 1, records the start time and calls connectApMode; otherwise it
 * emits -1.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.text.TextUtils;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.util.AppConstants;

import io.reactivex.ObservableEmitter;

class QrCodeConnectSource implements io.reactivex.ObservableOnSubscribe<Integer> {
    final ActivityDeviceConnect activity;

    QrCodeConnectSource(ActivityDeviceConnect activityDeviceConnect) {
        this.activity = activityDeviceConnect;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<Integer> emitter) {
        Intent intent = this.activity.getIntent();
        // A null intent returns without emitting, so subscribers receive nothing.
        if (intent == null) {
            return;
        }
        String ssid = intent.getStringExtra("ssid");
        String password = intent.getStringExtra("password");
        String localIp = intent.getStringExtra("sLocalIp");
        String mWifiName = this.activity.wifiHelper.getCurrentSsid();
        if (!TextUtils.isEmpty(mWifiName) && mWifiName.startsWith(AppConstants.robotNamePrefix)) {
            if (this.activity.connectMode == 1) {
                // Only mode 1 emits 1 before connecting; other modes start connectApMode without
                // emitting anything.
                emitter.onNext(1);
            }
            this.activity.startTime = System.currentTimeMillis();
            this.activity.connectApMode(ssid, password, localIp);
            return;
        }
        RobotLog.info("ActivityDeviceConnect", "qr_code is error");
        emitter.onNext(-1);
    }
}
