package com.quadanex.cleanrobot.ui.main;

import android.util.Log;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.h_2;

class MapImageSubscriber implements io.reactivex.i<MapView> {
    final ActivityCleanPlan plan;
    final MapView mapView;
    final MemoryMap memoryMap;

    MapImageSubscriber(ActivityCleanPlan plan, MapView mapView, MemoryMap memoryMap) {
        this.plan = plan;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void a(h_2<MapView> emitter) {
        // The view is released and sent below other windows before the new map header and clean
        // plan are loaded. After that it is rendered and reset, and only then emitted once.
        mapView.release();
        mapView.setZOrderOnTop(false);//将surfaceview置底
        mapView.setCleanModeAndEdit(20, false);
        Log.i("ActivityCleanPlan", "initMapImage: " + memoryMap.getMapHeadInfo() + " , " + memoryMap.getCleanPlanInfo());
        mapView.loadMap(memoryMap.getMapHeadInfo());
        mapView.updateCleanPlan(memoryMap.getCleanPlanInfo(), false);
        mapView.requestRender();
        mapView.reset();
        emitter.onNext(mapView);
    }
}
