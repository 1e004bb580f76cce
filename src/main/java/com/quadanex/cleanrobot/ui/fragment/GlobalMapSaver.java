/*
 * Serves as the source of an RxJava observable. On each subscription it reads the global map bytes
 * from the home fragment's map controller and caches them with ObjectCacheUtil under the key
 * "globalMap", using the fragment's context.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class GlobalMapSaver implements ObservableOnSubscribe<ArrayList> {
    final HomeFragment fragment;

    GlobalMapSaver(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void subscribe(ObservableEmitter<ArrayList> emitter) {
        byte[] globalMapData = fragment.mapController.getGlobalInfoBytes();
        // Null or empty map data is skipped, so nothing is saved or logged.
        if (globalMapData != null && globalMapData.length > 0) {
            ObjectCacheUtil.saveObject(globalMapData, fragment.context, "globalMap");
            RobotLog.info("HomeFragment", "save globalMap");
        }
    }
}
