/*
 * Consumes an emitted map view and registers a MapBitmapReadyCallback on the view held from
 * construction, not on the argument, so that the callback caches the image for this subscriber's
 * memory map.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.MemoryMap;

import io.reactivex.functions.Consumer;

class MapPlanSubscriber implements Consumer<MapView> {
    final MapPlanSelectFragment fragment;
    final MapView mapView;
    final MemoryMap memoryMap;

    MapPlanSubscriber(MapPlanSelectFragment mapPlanSelectFragment, MapView mapView, MemoryMap memoryMap) {
        this.fragment = mapPlanSelectFragment;
        this.mapView = mapView;
        this.memoryMap = memoryMap;
    }

    @Override
    public void accept(MapView mapView) {
        this.mapView.setBitmapReadyCallbacks(new MapBitmapReadyCallback(this));
    }
}
