/*
 * Corner marker sprite: the constructor decodes the top_r drawable into the inherited bitmap, and
 * setPosition places it through updateVertices with the fixed 0.2f.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

public class TopRightLayer extends BaseSprite {
    private static final int iconRes = R.drawable.top_r;

    public TopRightLayer(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, null);
    }

    public void setPosition(float[] position) {
        updateVertices(position, 0.2f);
    }
}
