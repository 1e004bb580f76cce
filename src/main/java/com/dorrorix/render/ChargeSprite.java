/*
 * Shows the charging dock icon, decoded from resources at construction, as a quad whose side is
 * 0.3 map units when placed by updatePose.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

/**
 * The charging dock on the map.
 */
public class ChargeSprite extends BaseSprite {
    private static final int iconRes = R.drawable.map_charge;

    public ChargeSprite(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, null);
    }

    @Override
    public void updatePose(float[] pose) {
        updateVertices(pose, 0.3f);
    }
}
