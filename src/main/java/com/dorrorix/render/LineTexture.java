/*
 * Draws a four-cornered outline as a GL line loop with a point at each corner, coloured per vertex
 * from fixed RGBA tables. setVertices widens x,y corner pairs into 3D coordinates at a fixed depth
 * and packs them into a direct float buffer. drawLight and drawDark each load a colour table into
 * colorBuffer and then call drawLine. drawLine binds both buffers, sets the line width from the
 * resolution, draws, and turns blending off again, so the outline drawn is always the corners from
 * the last setVertices call.
 */
package com.dorrorix.render;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LineTexture extends BaseSprite {

    private FloatBuffer colorBuffer;
    /**
     * Four RGBA entries, one per corner, so each table holds 16 floats to match the four vertices
     * drawn.
     */
    private static final float[] lightColors = {1.0f, 0.847f, 0.596f, 1.0f, 1.0f, 0.847f, 0.596f, 1.0f, 1.0f, 0.847f, 0.596f, 1.0f, 1.0f, 0.847f, 0.596f, 1.0f};
    private static final float[] darkColors = {1.0f, 0.623f, 0f, 1.0f, 1.0f, 0.623f, 0f, 1.0f, 1.0f, 0.623f, 0f, 1.0f, 1.0f, 0.623f, 0f, 1.0f};
    private static final float[] whiteColors = {1.0f, 1.0f, 1.0f, 0.8f, 1.0f, 1.0f, 1.0f, 0.8f, 1.0f, 1.0f, 1.0f, 0.8f, 1.0f, 1.0f, 1.0f, 0.8f};

    LineTexture(Context context) {
        super(context);
        // Loading a colour table here means colorBuffer is non-null before the first draw.
        setColors(lightColors);
    }

    /**
     * 绘制自己
     */
    private void drawLine(int aPositionLocation, int aColorLocation, int uLineWidthLocation, float mResolution) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending: the source is added unscaled and the destination is scaled
        // by one minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 允许顶点位置属性数组
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glEnableVertexAttribArray(aColorLocation);

        // 为顶点位置属性赋值
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        // A stride of 0 means the colours are tightly packed, four floats per vertex.
        GLES20.glVertexAttribPointer(aColorLocation, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);

        // Worked example: a resolution of 2 gives a GL line width of 6 and a uniform value of 3,
        // half the width.
        float lineWidth = 3.0f * mResolution;
        GLES20.glLineWidth(lineWidth);
        GLES20.glUniform1f(uLineWidthLocation, lineWidth / 2);

        // The loop joins corner 3 back to corner 0; the same four vertices are then drawn again as
        // points.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 4);

        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aColorLocation);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void setVertices(float[] vertex) {
        // Always 12 floats, room for four 3D vertices; vertex should hold at most eight values
        // (four x,y pairs), because more throws ArrayIndexOutOfBoundsException and fewer leaves
        // the rest at zero.
        vertexCoords = new float[12];
        int idx = 0;
        for (int i = 0; i < vertex.length; i += 2) {
            vertexCoords[idx] = vertex[i];
            vertexCoords[idx + 1] = vertex[i + 1];
            // Every corner gets the same fixed depth of 0.1.
            vertexCoords[idx + 2] = 0.1f;
            idx += 3;
        }
        //we have to create the vertexBuffer
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexByteBuffer.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
    }

    public void setColors(float[] colorValues) {
        // The buffer is sized from colorValues, 4 bytes per float, and is replaced on every call.
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(colorValues.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        colorBuffer = vertexByteBuffer.asFloatBuffer();
        colorBuffer.put(colorValues);
        ((Buffer) colorBuffer).position(0);
    }

    public void drawLight(int aPositionLocation, int aColorLocation, int uLineWidthLocation, float mResolution) {
        // The palette is reloaded on every draw, so colorBuffer always holds the one used last.
        setColors(lightColors);
        drawLine(aPositionLocation, aColorLocation, uLineWidthLocation, mResolution);
    }

    public void drawDark(int aPositionLocation, int aColorLocation, int uLineWidthLocation, float mResolution) {
        setColors(darkColors);
        drawLine(aPositionLocation, aColorLocation, uLineWidthLocation, mResolution);
    }
}
