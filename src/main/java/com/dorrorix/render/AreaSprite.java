/*
 * Draws an area's quad with one of two one-pixel textures, picked on each call: drawEdit for an
 * area being edited, drawNormal otherwise. loadTexture makes both textures and releaseTextures
 * deletes them together.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * The filled quad of a clean area: a light fill, a stronger one while it is edited.
 */
public class AreaSprite extends PlainAreaSprite {
    private int normalTexture;
    private int editTexture;

    public AreaSprite(Context context) {
        super(context);
    }

    @Override
    public int loadTexture() {
        normalTexture = createTexture(Bitmap.createBitmap(new int[]{0x40FF9F00}, 1, 1, Bitmap.Config.ARGB_8888));
        editTexture = createTexture(Bitmap.createBitmap(new int[]{0x70FF9F00}, 1, 1, Bitmap.Config.ARGB_8888));
        // Returns 0 and leaves textureId unset, so nothing is drawn until drawEdit or drawNormal
        // picks a texture.
        return 0;
    }

    public void drawEdit(int positionAttribute, int texAttribAttribute) {
        textureId = editTexture;
        draw(positionAttribute, texAttribAttribute);
    }

    public void drawNormal(int positionAttribute, int texAttribAttribute) {
        textureId = normalTexture;
        draw(positionAttribute, texAttribAttribute);
    }

    @Override
    public void releaseTextures() {
        textureId = 0;
        // After this, both ids are 0, so either draw method sets textureId to 0 and draw returns
        // early until loadTexture runs again.
        if (normalTexture != 0) {
            GLES20.glDeleteTextures(2, new int[]{normalTexture, editTexture}, 0);
            normalTexture = 0;
            editTexture = 0;
        }
    }
}
