/*
 * Runnable that attaches the captured MapView to the captured FrameLayout; because it changes the
 * view tree, it has to run on the thread that owns that layout.
 */
package com.quadanex.cleanrobot.ui.main;

import android.widget.FrameLayout;

import com.dorrorix.view.MapView;

class AddViewTask implements Runnable {
    final ActivityCleanPlan plan;
    final FrameLayout layout;
    final MapView mapView;

    AddViewTask(ActivityCleanPlan plan, FrameLayout layout, MapView mapView) {
        this.plan = plan;
        this.layout = layout;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        layout.addView(mapView);
    }
}
