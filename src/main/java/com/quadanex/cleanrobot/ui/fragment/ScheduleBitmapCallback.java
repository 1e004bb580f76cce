/*
 * Callback that stores a rendered map bitmap in the image cache, keyed by the current record id
 * and the memory map id held by the owning subscriber; a null bitmap is only logged.
 * ScheduleMapLoadTask reads these bitmaps back with the same key.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorrorix.animation.BitmapCallback;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;

class ScheduleBitmapCallback implements BitmapCallback {
    final ScheduleBitmapSubscriber subscriber;

    ScheduleBitmapCallback(ScheduleBitmapSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            new ImageCache(this.subscriber.scheduleFragment.activity).saveMemoryMap(AppState.recordId, this.subscriber.memoryMap.getmMapId(), bitmap);
            return;
        }
        Log.i("ScheduleFragment", "onBitmapReady: bitmap null----- " + bitmap);
    }
}
