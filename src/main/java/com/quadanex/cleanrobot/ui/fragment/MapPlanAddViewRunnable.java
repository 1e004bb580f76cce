/*
 * Adds the given map view to the given frame layout when run; because it changes the view tree, it
 * must run on the UI thread that owns the layout.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.FrameLayout;

import com.dorrorix.view.MapView;

class MapPlanAddViewRunnable implements Runnable {
    final MapPlanSelectFragment fragment;
    final FrameLayout container;
    final MapView mapView;

    MapPlanAddViewRunnable(MapPlanSelectFragment fragment, FrameLayout frameLayout, MapView mapView) {
        this.fragment = fragment;
        this.container = frameLayout;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        this.container.addView(this.mapView);
    }
}
