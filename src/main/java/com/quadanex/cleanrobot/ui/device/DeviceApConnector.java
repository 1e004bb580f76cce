/*
 * Rx source that joins the phone to a chosen robot access point and emits 1 when the current SSID
 * matches, 0 otherwise. On API 29 and above it hands the scan result to
 * wifiHelper.connectToScanResult and lets ApConnectCallback emit. Below that it builds an open
 * WifiConfiguration for the SSID, adds and enables it, and stores the result in the activity's
 * addInProgress flag. It then checks the current SSID once a second for up to 20 tries.
 */
package com.quadanex.cleanrobot.ui.device;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.ObservableEmitter;

class DeviceApConnector implements io.reactivex.ObservableOnSubscribe<Integer> {
    final ActivityDeviceConnect activity;
    final ScanResult scanResult;
    /**
     * Compared with the phone's current SSID to decide whether the join worked; ApConnectCallback
     * reads it too.
     */
    final String ssid;

    DeviceApConnector(ActivityDeviceConnect activityDeviceConnect, ScanResult scanResult, String ssid) {
        this.activity = activityDeviceConnect;
        this.scanResult = scanResult;
        this.ssid = ssid;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<Integer> emitter) {
        int i = 0;
        boolean connected = false;
        // Returns at once; the emitted value comes later from the callback.
        if (Build.VERSION.SDK_INT >= 29) {
            this.activity.wifiHelper.connectToScanResult(this.activity, this.scanResult, new ApConnectCallback(this, emitter));
            return;
        }
        WifiConfiguration config = this.activity.wifiHelper.createOpenConfig(this.ssid);
        ActivityDeviceConnect activityDeviceConnect = this.activity;
        boolean added = activityDeviceConnect.wifiHelper.addAndEnableNetwork(config);
        // If adding the network fails, the polling is skipped and 0 is emitted straight away.
        activityDeviceConnect.addInProgress = added;
        String str = "ActivityDeviceConnect";
        StringBuilder sb = new StringBuilder();
        sb.append("addNetwork result : ");
        sb.append(this.activity.addInProgress);
        Log.i(str, sb.toString());
        if (this.activity.addInProgress) {
            // Wait up to 20 seconds for the phone to join the device AP
            while (true) {
                if (i >= 20) {
                    break;
                }
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Try connect device Ap : ");
                sb2.append(i);
                Log.i(str, sb2.toString());
                if (TextUtils.equals(this.activity.wifiHelper.getCurrentSsid(), this.ssid)) {
                    this.activity.connectStep = 0;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("Connected device Ap : ");
                    sb3.append(this.ssid);
                    Log.i(str, sb3.toString());
                    this.activity.connectFromIntent();
                    connected = true;
                    break;
                }
                // Example: a join that completes after 5 seconds is seen on the sixth check, with
                // i = 5.
                this.activity.sleepMillis(1000);
                i++;
            }
        }
        if (!connected) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Can not connect ");
            sb4.append(this.ssid);
            Log.i(str, sb4.toString());
            emitter.onNext(Integer.valueOf(0));
            return;
        }
        emitter.onNext(Integer.valueOf(1));
    }
}
