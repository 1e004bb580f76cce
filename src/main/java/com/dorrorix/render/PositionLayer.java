/*
 * Position marker sprite: it decodes the map_position drawable, places it through updateVertices
 * with 0.2f, and hides itself when given the coordinate (1100, 1100).
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

public class PositionLayer extends BaseSprite {
    private static final int iconRes = R.drawable.map_position;

    public PositionLayer(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, null);
    }

    public void setPosition(float[] position) {
//        没有定位时隐藏
        if (position[0] == 1100.0f && position[1] == 1100.0f){
            hide();
            return;
        }
        updateVertices(position, 0.2f);
    }
}
