/*
 * Draws a wall segment as a quad textured with one of two line images, tiled along its length. The
 * constructor decodes both drawables; loadTexture uploads each through createTexture and then
 * recycles the bitmaps. drawNormal and drawEdit set textureId to the matching texture before
 * calling the inherited draw. setVertices reorders the four corners and scales the texture
 * coordinates so the pattern repeats along the wall.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.dorrorix.R;

import java.nio.Buffer;

public class WallTexture extends BaseSprite {

    private static final int wallLineRes = R.drawable.wall_line;
    private static final int wallLineEditRes = R.drawable.wall_line_edit;
    protected int lineTexture;
    protected Bitmap lineBitmap;
    protected int lineEditTexture;
    protected Bitmap lineEditBitmap;

    public WallTexture(Context context) {
        super(context);

        lineBitmap = BitmapFactory.decodeResource(context.getResources(), wallLineRes, null);
        lineEditBitmap = BitmapFactory.decodeResource(context.getResources(), wallLineEditRes, null);
    }

    @Override
    public int loadTexture() {
        lineTexture = createTexture(lineBitmap);
        lineEditTexture = createTexture(lineEditBitmap);
        recycleBitmap();
        // Returns 0 because both texture handles live in their own fields; textureId is set on
        // each draw call instead.
        return 0;
    }

    public void drawEdit(int mPositionHandle, int mTextureCoordHandle) {
        textureId = lineEditTexture;
        draw(mPositionHandle, mTextureCoordHandle);
    }

    public void drawNormal(int mPositionHandle, int mTextureCoordHandle) {
        textureId = lineTexture;
        draw(mPositionHandle, mTextureCoordHandle);
    }

    @Override
    public void releaseTextures() {
        recycleBitmap();
        // Both texture handles are deleted separately, since neither is stored in textureId.
        GLES20.glDeleteTextures(1, new int[]{lineTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{lineEditTexture}, 0);
    }

    @Override
    public void recycleBitmap() {
        if (null != lineBitmap && !lineBitmap.isRecycled()) {
            lineBitmap.recycle();
            lineBitmap = null;
        }
        if (null != lineEditBitmap && !lineEditBitmap.isRecycled()) {
            lineEditBitmap.recycle();
            lineEditBitmap = null;
        }
    }

    public void setVertices(float frontLeft[]) {
        // Worked example: an x span of 0.8 gives 0.8 / 0.4 = 2.0, so the coordinate becomes 32
        // repeats.
        float distance = (float) (Math.abs(frontLeft[0] - frontLeft[4]) / 0.4);
        float height = (float) (Math.abs(frontLeft[1] - frontLeft[5]) / 0.4);
        // Input corners 0, 3, 1 and 2 are written out as corners 0, 1, 2 and 3, putting them in
        // triangle strip order.
        vertexCoords[0] = frontLeft[0];
        vertexCoords[1] = frontLeft[1];
        vertexCoords[2] = frontLeft[6];
        vertexCoords[3] = frontLeft[7];
        vertexCoords[4] = frontLeft[2];
        vertexCoords[5] = frontLeft[3];
        vertexCoords[6] = frontLeft[4];
        vertexCoords[7] = frontLeft[5];

        // 纹理坐标按长度重复
        texCoords[3] = 16.0f * distance;
        texCoords[4] = texCoords[6] = 16.0f * height;
        texCoords[7] = 16.0f * distance;

        // These write into the existing buffers in place, then rewind them for GL.
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }
}
