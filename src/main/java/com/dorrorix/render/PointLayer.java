package com.dorrorix.render;

import android.content.Context;
import android.opengl.GLES20;

import com.dorrorix.R;
import com.dorrorix.util.ShaderUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Square points on the map, drawn with their own program (map_vertex + point_fragment).
 */
public class PointLayer extends BaseSprite {
    private static final int vertexShaderRes = R.raw.map_vertex;
    private static final int fragmentShaderRes = R.raw.point_fragment;
    private int programId;
    private int matrixLocation;
    private int colorLocation;
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;
    private float[] points = new float[0];
    private FloatBuffer pointBuffer;

    public PointLayer(Context context) {
        super(context);
    }

    public void loadProgram() {
        programId = ShaderUtils.createProgram(context.getResources(), vertexShaderRes, fragmentShaderRes);
        matrixLocation = GLES20.glGetUniformLocation(programId, "aMatrix");
        colorLocation = GLES20.glGetUniformLocation(programId, "vColor");
    }

    public void drawPoints(float[] matrix, int positionAttribute, int pointSizeLocation, float scale) {
        if (hidden || points.length == 0 || programId == 0) {
            return;
        }
        if (pointBuffer == null || pointBuffer.capacity() < points.length) {
            pointBuffer = ByteBuffer.allocateDirect(points.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        pointBuffer.put(points);
        ((Buffer) pointBuffer).position(0);
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniform4f(colorLocation, 0.6f, 0.6f, 0.6f, 1f);
        GLES20.glUniform1f(pointSizeLocation, 4f * scale);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, pointBuffer);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, points.length / 2);
        GLES20.glDisableVertexAttribArray(positionAttribute);
    }

    @Override
    public void hide() {
        super.hide();
        points = new float[0];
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
