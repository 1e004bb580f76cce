/*
 * Receives a rendered map bitmap and caches it under the current record id and the memory map's
 * id. It then reloads the plan selection list on the UI thread so that the list picks up the new
 * image.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorrorix.animation.BitmapCallback;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;

class MapBitmapReadyCallback implements BitmapCallback {
    final MapPlanSubscriber subscriber;

    MapBitmapReadyCallback(MapPlanSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // A null bitmap is only logged; no cache write and no reload happens.
        if (bitmap != null) {
            new ImageCache(this.subscriber.fragment.activity).saveMemoryMap(AppState.recordId, subscriber.memoryMap.getmMapId(), bitmap);
            // The list then reloads its thumbnails from that cache.
            this.subscriber.fragment.activity.runOnUiThread(new MapPlanLoadRunnable(this.subscriber.fragment));
        } else {
            Log.i("Robot/MapPlanSelectFrag", "onBitmapReady: bitmap null----- " + bitmap);
        }
    }
}
