package com.dorrorix.render;

import android.content.Context;

/**
 * The plain quad of an area: corners 0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right.
 */
public class PlainAreaSprite extends MapSprite {

    public PlainAreaSprite(Context context) {
        super(context);
    }

    @Override
    public void updateQuad(float[] pose) {
        // Reordered to the triangle strip order: corners 0, 1, 3, 2.
        super.updateQuad(new float[]{pose[0], pose[1], pose[2], pose[3], pose[6], pose[7], pose[4], pose[5]});
    }
}
