/*
 * Draws a size label beside a rectangle. computeText converts the pose's corner distances into
 * metres and builds both an area string and a width-by-height string. On each draw, updateVertices
 * sizes a quad anchored at pose[2],pose[3], and updateLabel paints the chosen string to a bitmap
 * and re-uploads it as the texture. Both pick area text when the scaled width is below 2.2 and the
 * dimensions otherwise, so the quad width matches the text drawn. setPose is ignored while
 * resolution is 0.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextUtils;

import com.dorrorix.animation.GlobalView;
import com.dorrorix.util.RobotLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

public class SizeTexture extends BaseSprite {

    protected Bitmap labelBitmap;

    private float[] pose;
    private String lengthText;
    private String areaText;
    private DecimalFormat formatter;
    /**
     * Width in metres from computeText; it also decides which text is shown.
     */
    private float width2;
    private float scale = 1.6f;
    private boolean textDirty = false;
    private Paint textPaint;

    public SizeTexture(Context context) {
        super(context);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // The 40 px text size matches the 40 px bitmap height and the per-character width estimate
        // in updateLabel.
        textPaint.setTextSize(40);
        textPaint.setColor(0xffffb957);
        formatter = new DecimalFormat("#0.0");
    }


    public void applyColor(boolean whites) {
        if (whites) {
            textPaint.setColor(0xffffb957);
        } else {
            textPaint.setColor(0xffffb957);
        }
    }

    private void updateLabel() {
        // Worked example: a 2 m width at scale 1.6 gives 2.0, so area text is shown; at scale 2.0
        // it gives 2.5, so the dimensions are shown.
        String labelText = (width2 * scale / 1.6f < 2.2f) ? areaText : lengthText;
        // With no text, the previous bitmap and texture are kept.
        if (TextUtils.isEmpty(labelText))
            return;
        int length = labelText.length();

        if (null != labelBitmap && !labelBitmap.isRecycled()) {
            labelBitmap.recycle();
        }
        // The width allows 20 px per character plus 24: five characters give (200 + 48) / 2 = 124
        // px, at 40 px high.
        labelBitmap = Bitmap.createBitmap(Math.round((length * 40 + 48) / 2.0f), 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(labelBitmap);
        // A baseline at 36 leaves 4 px below for descenders, with an 8 px left margin.
        canvas.drawText(labelText, 8, 36, textPaint);
        canvas.save();
        canvas.restore();

        textDirty = true;
        // The old texture is deleted and a new one uploaded on every draw.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = loadTexture();
    }

    private void computeText() {
        if (null == pose)
            return;
        // Scales pose differences by the sprite resolution relative to
        // GlobalView.screenResolution.
        float division = resolution / GlobalView.screenResolution;

        width2 = Math.abs(pose[4] - pose[0]) * division;
        float height2 = Math.abs(pose[3] - pose[1]) * division;
        // With the "#0.0" pattern, a 3 × 2.5 rectangle yields "7.5m²" and "3.0m X 2.5m".
        areaText = formatter.format(width2 * height2) + "m\u00B2";
        lengthText = formatter.format(width2) + "m X " + formatter.format(height2) + "m";
    }

    private void updateVertices() {
        if (resolution == 0 || null == pose) {
            return;
        }

        float normalResolution = GlobalView.screenResolution;
        // Quad height; for example, with resolution equal to screenResolution and scale 1.6, it is
        // 0.4.
        float bitmapSize = normalResolution / resolution * 0.4f * 1.6f / scale;

        // The quad hangs down and to the right from this corner.
        float x = pose[2];
        float y = pose[3];
        String text = (width2 * scale / 1.6f < 2.2f) ? areaText : lengthText;
        int size = text.length();
        vertexCoords[0] = x;
        vertexCoords[1] = y;
        vertexCoords[2] = x;
        vertexCoords[3] = y - bitmapSize;
        // The width is half the height per character: five characters at size 0.4 give 1.0.
        vertexCoords[4] = x + bitmapSize * size / 2;
        vertexCoords[5] = vertexCoords[1];
        vertexCoords[6] = vertexCoords[4];
        vertexCoords[7] = vertexCoords[3];

        if (null == vertexBuffer) {
            //we have to create the vertexBuffer
            ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4);
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
    }

    @Override
    public void recycleBitmap() {
        if (null != labelBitmap && !labelBitmap.isRecycled()) {
            labelBitmap.recycle();
            labelBitmap = null;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPose(float[] pose2) {
        if (resolution == 0) {
            RobotLog.info("SizeTexture", "processPose mResolution is 0 !");
            return;
        }
        this.hidden = false;
        this.pose = pose2;
        computeText();
    }

    @Override
    public int loadTexture() {
        int[] textures = new int[1];//生产一个纹理ID
        if (null != labelBitmap && !labelBitmap.isRecycled()) {
            //生成纹理
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, labelBitmap, 0);
        }
        return textures[0];
    }

    /**
     * 绘制自己
     */
    @Override
    public void draw(int mPositionHandle, int mTextureCoordHandle) {
        // The vertices are computed before the label bitmap, each frame.
        updateVertices();
        updateLabel();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 允许顶点位置属性数组
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // 为顶点位置属性赋值
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
