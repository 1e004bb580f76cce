/*
 * Holds one textured quad as a four-vertex triangle strip, kept in direct, native-order float
 * buffers that GL reads at draw time. Callers set the resolution first, then place the quad with
 * updatePose or applyOffset, which scale map units to GL units and rotate the corners about the
 * centre. draw skips the quad while it is hidden or has no texture. loadTexture uploads the bitmap
 * and then frees it, and releaseTextures deletes the texture.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.dorrorix.animation.GlobalView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad on the map. Positions come in map units and are turned into GL units with
 * GlobalView.screenResolution / resolution, like every other layer.
 */
public class BaseSprite {

    protected Context context;
    protected Bitmap bitmap;
    /**
     * Corners (left,top),(left,bottom),(right,top),(right,bottom) for a triangle strip.
     */
    protected float[] vertexCoords = new float[8];
    protected float[] texCoords = {
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f
    };
    /**
     * Each vertex update rewrites this buffer in place, and draw hands it straight to
     * glVertexAttribPointer, which on Android needs a direct buffer.
     */
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    /**
     * 0 means no texture is loaded, and draw then returns without drawing.
     */
    protected int textureId;
    /**
     * Divisor of GlobalView.screenResolution when scaling. It stays 0 until set, and while it is 0
     * updateVertices does nothing.
     */
    protected float resolution;
    /**
     * Set by hide and cleared by the next updateVertices that gets past the resolution check.
     */
    protected boolean hidden;

    public BaseSprite(Context context) {
        this.context = context;
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so the buffer is rewound to 0 for GL to read from
        // the first float.
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }

    /**
     * pos is {x, y, angle} in map units; angle PI/2 draws the bitmap upright. size is the side of
     * the quad in map units.
     */
    protected void updateVertices(float[] pos, float size) {
        // With no scale yet, the old vertices stay and hidden is not cleared.
        if (resolution == 0) {
            return;
        }
        hidden = false;
        // Example: screenResolution 2 and resolution 0.05 give ratio 40, so x = 1.5 maps to 60,
        // and size 0.2 gives a half side of 4.
        float ratio = GlobalView.screenResolution / resolution;
        float cx = pos[0] * ratio;
        float cy = pos[1] * ratio;
        float half = size * ratio / 2;
        // Angle PI/2 gives turn 0, which leaves the quad unrotated. A pos with only two elements
        // is treated as upright.
        double turn = (pos.length > 2 ? pos[2] : Math.PI / 2) - Math.PI / 2;
        float cos = (float) Math.cos(turn);
        float sin = (float) Math.sin(turn);
        // Corner offsets before rotation, in the strip order of vertexCoords. Each is then turned
        // by the 2D rotation matrix of turn.
        float[] dx = {-half, -half, half, half};
        float[] dy = {half, -half, half, -half};
        for (int i = 0; i < 4; i++) {
            vertexCoords[i * 2] = cx + dx[i] * cos - dy[i] * sin;
            vertexCoords[i * 2 + 1] = cy + dx[i] * sin + dy[i] * cos;
        }
        // The position is 0 from the last rewind, so put overwrites all eight floats.
        vertexBuffer.put(vertexCoords, 0, 8);
        ((Buffer) vertexBuffer).position(0);
    }

    public void updatePose(float[] pose) {
        // A side of 0.2 map units; ChargeSprite overrides this method for a larger icon.
        updateVertices(pose, 0.2f);
    }

    public void applyOffset(float[] offsets) {
        updateVertices(offsets, 0.2f);
    }

    public void draw(int positionAttribute, int texAttribAttribute) {
        if (hidden || textureId == 0) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of GL_ONE expects colour already multiplied by alpha, which is how
        // Android bitmaps store it.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glEnableVertexAttribArray(texAttribAttribute);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texAttribAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays and blending are switched off again so the next layer starts from the same GL
        // state.
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texAttribAttribute);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Uploads the bitmap on the GL thread and keeps the texture; the bitmap is not needed after.
     */
    public int loadTexture() {
        // If the bitmap is null or already recycled, textureId becomes 0 and draw skips the
        // sprite.
        textureId = createTexture(bitmap);
        recycleBitmap();
        return textureId;
    }

    protected int createTexture(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // OpenGL ES 2.0 repeats only textures whose sides are powers of two; the wall tiles its
        // texture that way. Other sizes are clamped, or they sample black.
        int wrap = isPowerOfTwo(source.getWidth()) && isPowerOfTwo(source.getHeight()) ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, source, 0);
        return textures[0];
    }

    /**
     * A power of two has a single set bit, which n & (n - 1) clears: 64 & 63 = 0, but 48 & 47 =
     * 32. The n > 0 test rules out 0 and negative values.
     */
    private static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    public void releaseTextures() {
        // Both the bitmap and the id are reset, so a second call does nothing more.
        recycleBitmap();
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setResolution(float resolution) {
        this.resolution = resolution;
    }

    /**
     * The value is used as the divisor, so a larger scale draws the quad smaller.
     */
    public void setScale(float scale) {
        setResolution(scale);
    }

    public void hide() {
        hidden = true;
    }
}
