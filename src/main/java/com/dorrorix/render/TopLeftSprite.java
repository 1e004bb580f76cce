package com.dorrorix.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dorrorix.R;

public class TopLeftSprite extends BaseSprite {
    private static final int iconRes = R.drawable.top_l;

    public TopLeftSprite(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, null);
    }
}
