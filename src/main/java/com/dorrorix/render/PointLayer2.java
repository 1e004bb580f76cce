package com.dorrorix.render;

import android.content.Context;

import com.dorrorix.R;

import java.util.ArrayList;

/**
 * Only the constructor is defined here; draw and loadTexture come from BaseSprite.
 */
public class PointLayer2 extends BaseSprite {
    private static final int vertexShaderRes = R.raw.map_vertex;
    private static final int fragmentShaderRes = R.raw.point_fragment;
    private boolean isPrepared = false;
    private float[] mvpMatrix = new float[16];

    private ArrayList pointList = new ArrayList();

    private ArrayList pointBuffer = new ArrayList();

    public PointLayer2(Context context) {
        super(context);
    }

}
