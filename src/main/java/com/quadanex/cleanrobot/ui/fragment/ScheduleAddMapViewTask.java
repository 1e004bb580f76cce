/*
 * Runnable that adds the given MapView as a child of the given FrameLayout when it runs, so the
 * add can be posted to run later.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.FrameLayout;

import com.dorrorix.view.MapView;

class ScheduleAddMapViewTask implements Runnable {
    final ScheduleFragment scheduleFragment;
    final FrameLayout layout;
    final MapView mapView;

    ScheduleAddMapViewTask(ScheduleFragment scheduleFragment, FrameLayout layout, MapView mapView) {
        this.scheduleFragment = scheduleFragment;
        this.layout = layout;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        this.layout.addView(this.mapView);
    }
}
