/*
 * Rx source that resets the MapView and redraws it from the MemoryMap, then emits that same view
 * downstream. The steps run in order: release, z-order set to the bottom, clean mode 20 with the
 * edit flag false, map head, then clean plan, render request and view reset. All of them run on
 * the subscribing thread before onNext.
 */
package com.quadanex.cleanrobot.ui.main;

import android.util.Log;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class MapImageSubscriber implements ObservableOnSubscribe<MapView> {
    final ActivityCleanPlan plan;
    final MapView mapView;
    final MemoryMap memoryMap;

    MapImageSubscriber(ActivityCleanPlan plan, MapView mapView, MemoryMap memoryMap) {
        this.plan = plan;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void subscribe(ObservableEmitter<MapView> emitter) {
        mapView.release();
        mapView.setZOrderOnTop(false);//将surfaceview置底
        mapView.setCleanModeAndEdit(20, false);
        Log.i("ActivityCleanPlan", "initMapImage: " + memoryMap.getMapHeadInfo() + " , " + memoryMap.getCleanPlanInfo());
        mapView.updateMapHead(memoryMap.getMapHeadInfo());
        mapView.updateCleanPlan(memoryMap.getCleanPlanInfo(), false);
        mapView.requestRender();
        mapView.resetView();
        emitter.onNext(mapView);
    }
}
