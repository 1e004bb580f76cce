package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

/**
 * The delete handle above an area or wall being edited.
 */
public class DeleteSprite extends BaseSprite {
    private static final int iconRes = R.drawable.map_delete;

    public DeleteSprite(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, null);
    }
}
