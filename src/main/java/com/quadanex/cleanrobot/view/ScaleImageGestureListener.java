package com.quadanex.cleanrobot.view;

import android.view.GestureDetector;

/**
 * Gesture listener of ScaleImageView2; pinch zoom and drag are handled by the view itself.
 */
class ScaleImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ScaleImageView2 view;

    ScaleImageGestureListener(ScaleImageView2 view) {
        this.view = view;
    }
}
