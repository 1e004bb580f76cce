/*
 * Receives a rendered map bitmap and stores it through an ImageCache built from the owning plan
 * activity, keyed by AppState.recordId and the map id of the owner's MemoryMap. A null bitmap is
 * only logged, so nothing is cached for that render.
 */
package com.quadanex.cleanrobot.ui.main;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorrorix.animation.BitmapCallback;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;

class BitmapSaveCallback implements BitmapCallback {
    final BitmapReadyConsumer owner;

    BitmapSaveCallback(BitmapReadyConsumer owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmap(Bitmap bmp) {
        Bitmap bitmap = bmp;
        if (null != bitmap) {
            ImageCache cache = new ImageCache(owner.plan);
            cache.saveMemoryMap(AppState.recordId, owner.memoryMap.getmMapId(), bitmap);
        } else {
            Log.i("ActivityCleanPlan", "onBitmapReady: bitmap null----- " + bitmap);
        }
    }
}
