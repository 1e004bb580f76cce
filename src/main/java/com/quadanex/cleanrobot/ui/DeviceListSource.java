/*
 * Builds the device list from the activity's last server response and emits it as one Observable
 * item, then caches it. Each element of the response's "devlist" JSON array is parsed with Gson
 * into a Device, and only devices whose type equals one of the three AppConstants values are kept.
 * The emitted list goes to DeviceListConsumer, which picks the next screen from it. No error is
 * ever sent to the emitter: any parsing failure is logged and whatever was collected so far is
 * still emitted.
 */
package com.quadanex.cleanrobot.ui;

import com.dorrorix.util.RobotLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class DeviceListSource implements ObservableOnSubscribe<ArrayList> {
    final BaseActivity activity;

    DeviceListSource(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void subscribe(ObservableEmitter<ArrayList> e) {
        RobotLog.info(activity.tag, "getDeviceList");

        ArrayList arrayList = new ArrayList();

        try {
            // Gson's getAsJsonArray returns null when "devlist" is absent, so a missing key gives
            // an empty list; a null response or info object throws and lands in the catch.
            JsonArray array = activity.mResponse.getInfo().getAsJsonArray("devlist");
            if (array != null) {
                for (JsonElement element : array) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    Device device = new Gson().fromJson(jsonObject, Device.class);
                    if (device != null) {
                        // Example: with three devices of types matching retryCount, an unmatched
                        // type, and pageSize, only the first and third are added.
                        if (device.getDeviceType() == AppConstants.retryCount ||
                                device.getDeviceType() == AppConstants.pageSize ||
                                device.getDeviceType() == AppConstants.maxLength) {
                            arrayList.add(device);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // An exception midway keeps the devices added before it, so a partial list is emitted
            // and cached.
            RobotLog.logErrorWithException(activity.tag, "getDeviceList Exception", e1);
        }

        e.onNext(arrayList);

        // Saving runs after onNext, so the cache write happens after the emitted list has been
        // delivered on this emitter.
        ObjectCacheUtil.saveObject(arrayList, activity.context, "deviceList");
    }
}
