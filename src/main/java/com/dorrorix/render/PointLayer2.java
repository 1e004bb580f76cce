/*
 * Draws the entries of pointList as grey GL points with a program of its own. loadProgram must
 * succeed in a live GL context before drawPoints draws anything, and hide empties the list.
 */
package com.dorrorix.render;

import android.content.Context;
import android.opengl.GLES20;

import com.dorrorix.R;
import com.dorrorix.util.ShaderUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Square points on the map, {x, y} in GL units, drawn with their own program (map_vertex and
 * point_fragment).
 */
public class PointLayer2 extends BaseSprite {
    private static final int vertexShaderRes = R.raw.map_vertex;
    private static final int fragmentShaderRes = R.raw.point_fragment;
    private boolean isPrepared = false;
    /**
     * A copy of the caller's matrix, so the array passed in must hold at least 16 floats.
     */
    private float[] mvpMatrix = new float[16];

    /**
     * Each entry is read as a float[] whose first two values are x and y; any other type fails the
     * cast in drawPoints.
     */
    private ArrayList pointList = new ArrayList();

    private ArrayList pointBuffer = new ArrayList();

    private int programId;
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;

    public PointLayer2(Context context) {
        super(context);
    }

    public void loadProgram() {
        programId = ShaderUtils.createProgram(context.getResources(), vertexShaderRes, fragmentShaderRes);
        // A zero id from ShaderUtils counts as failure and keeps drawPoints idle.
        isPrepared = programId != 0;
    }

    public void drawPoints(float[] matrix, int positionAttribute, int pointSizeLocation, float scale) {
        if (hidden || !isPrepared || pointList.isEmpty()) {
            return;
        }
        System.arraycopy(matrix, 0, mvpMatrix, 0, mvpMatrix.length);
        // A new direct buffer is built on each call, with eight bytes (two floats) per point in
        // native order.
        FloatBuffer points = ByteBuffer.allocateDirect(pointList.size() * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (Object point : pointList) {
            points.put((float[]) point, 0, 2);
        }
        ((Buffer) points).position(0);
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "aMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "vColor"), 0.6f, 0.6f, 0.6f, 1f);
        // Point size is 4 times scale; the location is applied to programId, which is now current.
        GLES20.glUniform1f(pointSizeLocation, 4f * scale);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, points);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointList.size());
        GLES20.glDisableVertexAttribArray(positionAttribute);
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing the list also keeps drawPoints idle until points are added again.
        pointList.clear();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
