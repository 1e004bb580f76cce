/*
 * Corner sprite drawn from the bottom_r drawable; applyOffset rebuilds its vertices at the given
 * position with a fixed 0.2 argument.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

public class BottomRightHandle extends BaseSprite {
    private static final int resId = R.drawable.bottom_r;

    public BottomRightHandle(Context ctx) {
        super(ctx);
        bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, null);
    }

    @Override
    public void applyOffset(float[] offsets) {
        updateVertices(offsets, 0.2f);
    }
}
