/*
 * Rx consumer that, when a MapView is emitted, registers a BitmapSaveCallback on the MapView
 * captured at construction rather than the emitted one; the callback reads plan and memoryMap back
 * from this object.
 */
package com.quadanex.cleanrobot.ui.main;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.functions.Consumer;

class BitmapReadyConsumer implements Consumer<MapView> {
    final ActivityCleanPlan plan;
    final MapView mapView;
    final MemoryMap memoryMap;

    BitmapReadyConsumer(ActivityCleanPlan plan, MapView mapView, MemoryMap memoryMap) {
        this.plan = plan;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void accept(MapView mapView) {
        this.mapView.setBitmapReadyCallbacks(new BitmapSaveCallback(this));
    }
}
