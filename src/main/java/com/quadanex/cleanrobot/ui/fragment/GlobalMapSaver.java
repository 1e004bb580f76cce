package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import io.reactivex.h_2;

import java.util.ArrayList;

class GlobalMapSaver implements io.reactivex.i<ArrayList> {
    final HomeFragment fragment;

    GlobalMapSaver(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void a(h_2<ArrayList> emitter) {
        byte[] globalMapData = fragment.mapController.getMapData();
        // An empty or missing map is never written, so any cached "globalMap" entry stays as it
        // was.
        if (globalMapData != null && globalMapData.length > 0) {
            ObjectCacheUtil.save(globalMapData, fragment.context, "globalMap");
            RobotLog.info("HomeFragment", "save globalMap");
        }
    }
}
