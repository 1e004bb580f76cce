package com.dorrorix.render;

import android.content.Context;

import java.nio.Buffer;

/**
 * A quad over the whole map, given by its four corners.
 */
public class MapSprite extends BaseSprite {

    public MapSprite(Context context) {
        super(context);
    }

    public void updateQuad(float[] corners) {
        System.arraycopy(corners, 0, vertexCoords, 0, 8);
        vertexBuffer.put(vertexCoords, 0, 8);
        ((Buffer) vertexBuffer).position(0);
    }
}
