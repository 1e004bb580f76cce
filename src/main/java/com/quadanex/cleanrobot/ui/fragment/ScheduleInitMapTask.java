/*
 * RxJava source that prepares a MapView to draw one stored memory map, then emits it to
 * ScheduleBitmapSubscriber. It releases earlier state, sets the clean mode and edit flag, loads
 * the map head and clean plan, and then renders and resets the view before emitting.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ScheduleInitMapTask implements ObservableOnSubscribe<MapView> {
    final ScheduleFragment scheduleFragment;
    final MapView mapView;
    final MemoryMap memoryMap;

    ScheduleInitMapTask(ScheduleFragment scheduleFragment, MapView mapView, MemoryMap memoryMap) {
        this.scheduleFragment = scheduleFragment;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void subscribe(ObservableEmitter<MapView> emitter) {
        this.mapView.release();
        this.mapView.setZOrderOnTop(false);
        this.mapView.setCleanModeAndEdit(20, false);
        Log.i("ScheduleFragment", "initMapImage: " + this.memoryMap.getMapHeadInfo() + " , " + this.memoryMap.getCleanPlanInfo());
        this.mapView.updateMapHead(this.memoryMap.getMapHeadInfo());
        this.mapView.updateCleanPlan(this.memoryMap.getCleanPlanInfo(), false);
        this.mapView.requestRender();
        this.mapView.resetView();
        // onComplete is never called, so the stream emits this single view and stays open.
        emitter.onNext(this.mapView);
    }
}
