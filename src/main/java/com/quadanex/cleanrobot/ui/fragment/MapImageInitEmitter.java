/*
 * Prepares a map view for one memory map inside an RxJava Observable. The view is released, its
 * z-order-on-top setting is turned off and it is switched to mode 20 without edit. It is then fed
 * the map head and clean plan, rendered and reset, and finally emitted to the subscriber.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class MapImageInitEmitter implements ObservableOnSubscribe<MapView> {
    final MapPlanSelectFragment fragment;
    final MapView mapView;
    final MemoryMap memoryMap;

    MapImageInitEmitter(MapPlanSelectFragment mapPlanSelectFragment, MapView mapView, MemoryMap memoryMap) {
        this.fragment = mapPlanSelectFragment;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void subscribe(ObservableEmitter<MapView> emitter) {
        this.mapView.release();
        this.mapView.setZOrderOnTop(false);
        this.mapView.setCleanModeAndEdit(20, false);
        Log.i("Robot/MapPlanSelectFrag", "initMapImage: " + this.memoryMap.getMapHeadInfo() + " , " + this.memoryMap.getCleanPlanInfo());
        this.mapView.updateMapHead(this.memoryMap.getMapHeadInfo());
        this.mapView.updateCleanPlan(this.memoryMap.getCleanPlanInfo(), false);
        this.mapView.requestRender();
        this.mapView.resetView();
        // Only one item is emitted and onComplete is never called here, so the stream stays open
        // after this view.
        emitter.onNext(this.mapView);
    }
}
