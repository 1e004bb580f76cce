/*
 * Navigation marker sprite: setPosition stores a coordinate and places the drawable, while clear
 * or a (1100, 1100) coordinate drops it, and draw renders only while a coordinate is stored.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

public class NavigationLayer extends BaseSprite {
    private static final int iconRes = R.drawable.map_navigation;
    private float[] position;

    public NavigationLayer(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, null);
    }
    public void setPosition(float[] position) {
        // This pair means no position; the vertices stay as they were.
        if (position[0] == 1100.0f && position[1] == 1100.0f){
            this.position = null;
            return;
        }
        this.position = position;
        updateVertices(position, 0.4f);
    }
    public void clear(){
        this.position = null;
    }

    public float[] getPosition() {
        return position;
    }


    @Override
    public void draw(int positionAttribute, int texAttribAttribute) {
        if (position == null)
            return;
        super.draw(positionAttribute, texAttribAttribute);
    }
}
