/*
 * Hands a Bitmap to whatever implements the single onBitmap method.
 */
package com.dorrorix.animation;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmap(Bitmap bitmap);
}
