/*
 * Drives a GlobalView's renderer from an Android Animation by setting translation, scale and
 * rotation on each frame, then calling resetMatrix and asking the view to render again. The
 * constructor's pairs are used in order as translate X, translate Y and scale. A single value sets
 * a rotation that eases to zero.
 */
package com.dorrorix.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import com.dorrorix.render2.GlobalRenderer;

class TransformAnimation extends Animation {
    final GlobalView owner;
    final float startAlpha;
    final float endScale;
    final float startPivotX;
    final float startPivotY;
    final float startScale;
    final float endPivotX;
    final float endPivotY;

    /**
     * Stores the values unchanged; nothing is computed until the animation runs.
     */
    TransformAnimation(GlobalView owner, float startScale,
                              float endScale, float pivotX,
                              float endPivotX, float pivotY,
                              float endPivotY, float startAlpha) {
        this.owner = owner;
        this.startScale = startScale;
        this.endScale = endScale;
        this.startPivotX = pivotX;
        this.endPivotX = endPivotX;
        this.startPivotY = pivotY;
        this.endPivotY = endPivotY;
        this.startAlpha = startAlpha;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        GlobalRenderer renderer = owner.renderer;

        // Each value moves from its end value back to its start value as time runs
        renderer.setTranslateX(startScale + (endScale - startScale) * (1 - interpolatedTime));
        renderer.setTranslateY(startPivotX + (endPivotX - startPivotX) * (1 - interpolatedTime));
        renderer.setScale(startPivotY + (endPivotY - startPivotY) * (1 - interpolatedTime));
        // Rotation starts at startAlpha and reaches zero at the end, so with startAlpha 90 and
        // interpolatedTime 0.5 it is 45.
        renderer.setRotation(startAlpha * (1 - interpolatedTime));

        renderer.resetMatrix();
        owner.requestRender();
    }
}
