/*
 * Background loop that, after a 2 second pause and optionally re-enabling a saved network id,
 * queries the native layer every 2 seconds while the activity's active flag is true. Until
 * deviceIdReceived is set, it requests the device id for the QR code, first making sure
 * AppState.selectedIndex holds a user id restored from user_info preferences. Once the id is
 * known, it selects AppState.recordId instead. It never emits; the loop ends when active is
 * cleared elsewhere or when no user id can be found.
 */
package com.quadanex.cleanrobot.ui.device;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.SpUtil;

import io.reactivex.ObservableEmitter;

class DeviceIdPoller implements io.reactivex.ObservableOnSubscribe<Integer> {
    final ActivityDeviceConnect activity;
    final String qrCode;

    DeviceIdPoller(ActivityDeviceConnect activityDeviceConnect, String str) {
        this.activity = activityDeviceConnect;
        this.qrCode = str;
    }

    @Override // io.reactivex.ObservableOnSubscribe
    public void subscribe(ObservableEmitter<Integer> emitter) {
        this.activity.sleepMillis(2000);
        // wifiState holds a network id; a negative value means there is none to re-enable.
        if (this.activity.wifiState > -1) {
            this.activity.wifiHelper.enableNetworkById(this.activity.wifiState);
        }
        // Polls every 2 seconds while the activity is still adding the device
        while (this.activity.active) {
            RobotLog.info("ActivityDeviceConnect", "config -> startAddDevice while");
            if (!this.activity.deviceIdReceived) {
                RobotLog.info("ActivityDeviceConnect", "config -> startAddDevice QR_code = " + this.qrCode + " AppCache.uid = " + AppState.selectedIndex);
                // A negative index means no user id in memory. This pass only restores it, and the
                // request goes out on the next pass, 2 seconds later.
                if (AppState.selectedIndex < 0) {
                    int uid = SpUtil.getInt2(this.activity, "user_info", "uid", -1);
                    RobotLog.info("ActivityDeviceConnect", "config -> cache uid = " + uid);
                    if (uid > -1) {
                        AppState.selectedIndex = uid;
                    } else {
                        // With no stored uid either, active is cleared and onAccountExpired runs,
                        // which ends the poll.
                        this.activity.active = false;
                        this.activity.onAccountExpired();
                        return;
                    }
                } else {
                    RobotLog.info("ActivityDeviceConnect", "UserGetDeviceIDBySN QR_code : " + this.qrCode);
                    // The reply is not read here, so the request is resent every pass until
                    // deviceIdReceived is set elsewhere.
                    NativeCaller.UserGetDeviceIDBySN(this.qrCode);
                }
            } else {
                RobotLog.info("ActivityDeviceConnect", "SelectedDeviceId AppCache.did : " + AppState.recordId);
                NativeCaller.SelectedDeviceId(AppState.recordId);
            }
            this.activity.sleepMillis(2000);
        }
    }
}
