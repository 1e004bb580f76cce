/*
 * RxJava consumer for the MapView emitted by ScheduleInitMapTask; it registers a
 * ScheduleBitmapCallback on its stored MapView, not the emitted argument, so bitmaps rendered for
 * this memory map get cached.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.functions.Consumer;

class ScheduleBitmapSubscriber implements Consumer<MapView> {
    final ScheduleFragment scheduleFragment;
    final MapView mapView;
    final MemoryMap memoryMap;

    ScheduleBitmapSubscriber(ScheduleFragment scheduleFragment, MapView mapView, MemoryMap memoryMap) {
        this.scheduleFragment = scheduleFragment;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void accept(MapView mapView) {
        this.mapView.setBitmapReadyCallbacks(new ScheduleBitmapCallback(this));
    }
}
