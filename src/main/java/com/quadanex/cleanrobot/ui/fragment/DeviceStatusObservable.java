/*
 * Parses the "devStatus" array from the fragment's latest response into Device objects with Gson
 * and emits them as one list, the type that DeviceStatusConsumer accepts.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.bean.Device;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceStatusObservable implements io.reactivex.ObservableOnSubscribe<ArrayList<Device>> {
    final DevicesFragment fragment;
    
    DeviceStatusObservable(DevicesFragment devicesFragment) {
        this.fragment = devicesFragment;
    }
    @Override
    public void subscribe(io.reactivex.ObservableEmitter<ArrayList<Device>> emitter) {
        RobotLog.info(DevicesFragment.TAG, "syncDeviceStatus");
        ArrayList<Device> arrayList = new ArrayList<Device>();
        // A missing array, a non-object element or a parse failure is only logged. Devices parsed
        // before the failure stay in the list.
        try {
            JsonArray jAry = this.fragment.response.getInfo()
                    .getAsJsonArray("devStatus");
            
            if (jAry != null) {
                Iterator<JsonElement> iter = jAry.iterator();
                
                while (iter.hasNext()) {
                    JsonElement ele = iter.next();
                    JsonObject jObj = ele.getAsJsonObject();
                    Gson gJson = new Gson();
                    Device dev =  gJson.fromJson(jObj, Device.class);
                    
                    arrayList.add(dev);
                }
            }
        } catch (Exception exception) {
            RobotLog.info(DevicesFragment.TAG, "syncDeviceStatus Exception : "
                    + exception);
        }
        // Exactly one onNext is sent per subscription, with an empty list when nothing parsed. No
        // onComplete or onError is sent here.
        emitter.onNext(arrayList);
    }
}
