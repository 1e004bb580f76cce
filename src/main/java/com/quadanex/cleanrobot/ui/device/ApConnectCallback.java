/*
 * Handles the result of a platform Wi-Fi connect request to a robot access point, and reports it
 * as 1 or 0 on the Rx emitter held by its DeviceApConnector. On failure it drops the network and
 * toggles Wi-Fi. It then either resumes setup through connectFromIntent, when the phone is still
 * on a network whose SSID starts with the robot prefix, or posts a runnable to the UI thread that
 * ends the activity with error mode 1. On success it checks the current SSID once a second and
 * hands over to connectFromIntent when it matches.
 */
package com.quadanex.cleanrobot.ui.device;

import android.text.TextUtils;
import android.util.Log;

import com.quadanex.cleanrobot.listener.NetStatusListener;
import com.quadanex.cleanrobot.util.AppConstants;

import io.reactivex.ObservableEmitter;

class ApConnectCallback implements NetStatusListener {
    final DeviceApConnector connector;
    final ObservableEmitter emitter;

    ApConnectCallback(DeviceApConnector deviceApConnector, ObservableEmitter emitter) {
        this.connector = deviceApConnector;
        this.emitter = emitter;
    }

    @Override
    public void onNetStatusChanged(boolean success) {
        String str = "ActivityDeviceConnect";
        if (!success) {
            StringBuilder sb = new StringBuilder();
            sb.append("doConnect: 热点连接失败 ， 连接失败 ");
            sb.append(this.connector.ssid);
            Log.e(str, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("doConnect: 热点连接失败 ， 连接失败 ");
            sb2.append(this.connector.ssid);
            Log.e(str, sb2.toString());
            this.connector.activity.wifiHelper.disconnect();
            this.connector.activity.toggleWifi();
            StringBuilder sb3 = new StringBuilder();
            sb3.append("doConnect: mNetworkUtil.getSSID()：");
            sb3.append(this.connector.activity.wifiHelper.getCurrentSsid());
            Log.i(str, sb3.toString());
            // An empty current SSID means the toggle left no network, so the fallback runnable
            // ends setup. No failure path calls the emitter.
            if (!TextUtils.isEmpty(this.connector.activity.wifiHelper.getCurrentSsid())) {
                if (this.connector.activity.wifiHelper.getCurrentSsid().startsWith(AppConstants.robotNamePrefix)) {
                    Log.i(str, "onResume: 手动联网");
                    this.connector.activity.connectFromIntent();
                    return;
                }
                // The phone is on some network that is not a robot access point, so setup ends
                // with error mode 1 through the UI thread.
                this.connector.activity.runOnUiThread(new ReconnectRunnable(this));
                return;
            }
            this.connector.activity.runOnUiThread(new ReconnectFallbackRunnable(this));
            return;
        }
        boolean connected = false;
        int i = 0;
        // Wait up to 20 seconds for the phone to join the device AP
        while (true) {
            // Leaving the loop this way keeps connected false, which makes the code below emit 0.
            if (i >= 20) {
                break;
            }
            StringBuilder sb5 = new StringBuilder();
            sb5.append("Try connect device Ap : ");
            sb5.append(i);
            Log.i(str, sb5.toString());
            // TextUtils.equals treats two nulls as equal, so a null connector SSID would match a
            // null current SSID.
            if (TextUtils.equals(this.connector.activity.wifiHelper.getCurrentSsid(), this.connector.ssid)) {
                // The shared connectStep is reset before control passes to connectFromIntent.
                this.connector.activity.connectStep = 0;
                StringBuilder sb6 = new StringBuilder();
                sb6.append("Connected device Ap : ");
                sb6.append(this.connector.ssid);
                Log.i(str, sb6.toString());
                this.connector.activity.connectFromIntent();
                connected = true;
                break;
            }
            this.connector.activity.sleepMillis(1000);
            i++;
        }
        if (!connected) {
            StringBuilder sb7 = new StringBuilder();
            sb7.append("Can not connect ");
            sb7.append(this.connector.ssid);
            Log.i(str, sb7.toString());
            this.emitter.onNext(Integer.valueOf(0));
            return;
        }
        this.emitter.onNext(Integer.valueOf(1));
    }
}
