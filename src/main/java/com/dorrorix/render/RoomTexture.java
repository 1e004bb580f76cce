/*
 * Renders a room's name label as a textured quad: text and a mode-dependent icon are painted on a
 * Canvas bitmap, which is then uploaded as a GL texture and placed around a centre point. The
 * constructor reads size dimensions, decodes the icon drawables and copies their pixels into int
 * arrays. It then recycles the decoded icons, so only the pixel arrays are used afterwards.
 * setPoseAndName stores the centre and text, and it does nothing while resolution is 0. Each draw
 * rebuilds the quad in fillVertexBuffer and the bitmap and texture in createBitmap. hitTest checks
 * a point against the quad from the last draw.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextUtils;
import android.util.Log;

import com.dorrorix.R;
import com.dorrorix.util.RobotLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RoomTexture extends BaseSprite {

    /**
     * Only indices 0 and 1 are read, as the x and y of the label centre.
     */
    private float[] pose;

    private String nameText;
    private boolean visible;
    private boolean enabled = true;
    private boolean selected;
    // 为 true 时既不响应点击也不绘制
    private boolean labelHidden;
    /**
     * createBitmap works from the mode passed to draw, not from this field.
     */
    private byte mode;


    /**
     * 40% of itemHeight; for example, an item height of 50 px gives 20 px text.
     */
    private int textSize;
    private int itemPadding;
    protected Bitmap nameBitmap;
    protected Bitmap mergeBitmap;

    private Paint namePaint;
    private Paint fillPaint;
    private Paint strokePaint;


    private int unit;
    /**
     * Divides the quad height in fillVertexBuffer, so a larger scale draws a smaller label.
     */
    private float scale = 1.6f;
    private boolean dirty;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte getMode() {
        return mode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    private static final int nameMoreRes = R.drawable.room_name_more;
    private static final int enableRes = R.drawable.room_enable;
    private static final int disableRes = R.drawable.room_disable;
    private static final int activeRes = R.drawable.room_active;
    private static final int inactiveRes = R.drawable.room_inactive;
    private static final int tickRes = R.drawable.ic_tick_room;

    // 模式 25 时显示的图标
    protected Bitmap nameMoreBitmap;
    private int nameMoreWidth;
    private int nameMoreHeight;
    /**
     * Row-major pixel copy of the icon, kept after the bitmap itself is recycled.
     */
    private int[] nameMorePixels;

    // 模式小于 20 时的启用/禁用图标
    protected Bitmap enableBitmap;
    private int enableSize;
    /**
     * The size is taken from the width alone, and the disable icon is read with the same size, so
     * both drawables are treated as enableSize squares.
     */
    private int[] enablePixels;

    protected Bitmap disableBitmap;
    private int[] disablePixels;

    // 模式 27 时的选中/未选中图标
    protected Bitmap activeBitmap;
    private int activeSize;
    /**
     * The inactive icon is also read as an activeSize square.
     */
    private int[] activePixels;

    protected Bitmap inactiveBitmap;
    private int[] inactivePixels;

    protected Bitmap tickBitmap;
    private int tickSize;
    private int[] tickPixels;

    private int itemHeight;

    private int textWidth;
    /**
     * Set in createBitmap to textWidth + itemPadding.
     */
    private int bitmapWidth;

    public RoomTexture(Context context) {
        super(context);

        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.room_item_height);
        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.room_item_padding);
        unit = context.getResources().getDimensionPixelSize(R.dimen.unit);
        RobotLog.info("RoomTexture", "mUnit : " + unit);

        textSize = (int) (itemHeight * 0.4f);

        nameMoreBitmap = BitmapFactory.decodeResource(context.getResources(), nameMoreRes, null);
        nameMoreWidth = nameMoreBitmap.getWidth();
        nameMoreHeight = nameMoreBitmap.getHeight();
        nameMorePixels = new int[nameMoreWidth * nameMoreHeight];
        // Using the width as the stride copies the whole image row by row.
        nameMoreBitmap.getPixels(nameMorePixels, 0, nameMoreWidth, 0, 0, nameMoreWidth, nameMoreHeight);

        enableBitmap = BitmapFactory.decodeResource(context.getResources(), enableRes, null);
        enableSize = enableBitmap.getWidth();
        enablePixels = new int[enableSize * enableSize];
        enableBitmap.getPixels(enablePixels, 0, enableSize, 0, 0, enableSize, enableSize);

        disableBitmap = BitmapFactory.decodeResource(context.getResources(), disableRes, null);
        disablePixels = new int[enableSize * enableSize];
        disableBitmap.getPixels(disablePixels, 0, enableSize, 0, 0, enableSize, enableSize);

        activeBitmap = BitmapFactory.decodeResource(context.getResources(), activeRes, null);
        activeSize = activeBitmap.getWidth();
        activePixels = new int[activeSize * activeSize];
        activeBitmap.getPixels(activePixels, 0, activeSize, 0, 0, activeSize, activeSize);

        tickBitmap = BitmapFactory.decodeResource(context.getResources(), tickRes, null);
        tickSize = tickBitmap.getWidth();
        tickPixels = new int[tickSize * tickSize];
        tickBitmap.getPixels(tickPixels, 0, tickSize, 0, 0, tickSize, tickSize);

        inactiveBitmap = BitmapFactory.decodeResource(context.getResources(), inactiveRes, null);
        inactivePixels = new int[activeSize * activeSize];
        inactiveBitmap.getPixels(inactivePixels, 0, activeSize, 0, 0, activeSize, activeSize);

        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        namePaint.setTextSize(textSize);
        namePaint.setColor(0xff4a4a4a);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        fillPaint.setColor(0xffffffff);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        strokePaint.setColor(0xff999999);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 px; createBitmap strokes a rectangle inset by 1 px so that the stroke
        // stays inside the bitmap.
        strokePaint.setStrokeWidth(2f);

        // After their pixels are copied, the decoded icons are released; later drawing uses only
        // the int arrays.
        recycleBitmaps();
    }

    @Override
    public void recycleBitmap() {
        // Releases only the label bitmap; the icon pixel arrays stay in memory.
        if (null != nameBitmap && !nameBitmap.isRecycled()) {
            nameBitmap.recycle();
            nameBitmap = null;
        }
    }

    private void recycleBitmaps() {
        // Each field is set to null after recycling, so repeated calls skip it.
        if (null != mergeBitmap && !mergeBitmap.isRecycled()) {
            mergeBitmap.recycle();
            mergeBitmap = null;
        }
        if (null != nameMoreBitmap && !nameMoreBitmap.isRecycled()) {
            nameMoreBitmap.recycle();
            nameMoreBitmap = null;
        }
        if (null != enableBitmap && !enableBitmap.isRecycled()) {
            enableBitmap.recycle();
            enableBitmap = null;
        }
        if (null != disableBitmap && !disableBitmap.isRecycled()) {
            disableBitmap.recycle();
            disableBitmap = null;
        }
        if (null != activeBitmap && !activeBitmap.isRecycled()) {
            activeBitmap.recycle();
            activeBitmap = null;
        }
        if (null != tickBitmap && !tickBitmap.isRecycled()) {
            tickBitmap.recycle();
            tickBitmap = null;
        }
        if (null != inactiveBitmap && !inactiveBitmap.isRecycled()) {
            inactiveBitmap.recycle();
            inactiveBitmap = null;
        }
    }


    public void setNameText(String nameText) {
        this.nameText = nameText;
        // textWidth sets both the label bitmap width and the quad width.
        this.textWidth = Math.round(namePaint.measureText(this.nameText));
        RobotLog.info("RoomTexture", "setNameText -> mNameText : " + this.nameText + ", mTextWidth : " + this.textWidth);
    }

    public void setPoseAndName(float[] pose, String nameText) {
        // While resolution is 0, the whole call is ignored: pose, name and hidden keep their old
        // values.
        if (resolution == 0) {
            RobotLog.info("RoomTexture", "processPose mResolution is 0 !");
            return;
        }
        this.hidden = false;
        this.pose = pose;
        this.nameText = nameText;
        this.textWidth = Math.round(namePaint.measureText(this.nameText));
        RobotLog.info("RoomTexture", "processPose -> mNameText : " + this.nameText + ", mTextWidth : " + this.textWidth);
    }

    /**
     * 处理房间点击事件
     *
     * @return 房间的顶点坐标，不在房间范围内则返回 null
     */
    public float[] hitTest(float x, float y) {
        if (labelHidden)
            return null;
        // vertexCoords is filled by fillVertexBuffer, so hits are tested against the quad from the
        // most recent draw.
        if (vertexCoords == null || vertexCoords.length == 0) {
            return null;
        }
        String tag = "RoomTexture";
        // Index 0 is the left x, 4 the right x, 3 the bottom y and 1 the top y, with inclusive
        // edges. For centre (0,0), deltaX 0.256 and deltaY 0.08, a hit needs -0.128≤x≤0.128 and
        // -0.04≤y≤0.04. The array returned is the field itself, not a copy.
        if (x >= vertexCoords[0] && x <= vertexCoords[4] && y >= vertexCoords[3] && y <= vertexCoords[1]) {
            RobotLog.info(tag, "isInRoom : " + nameText);
            return vertexCoords;
        }
        return null;
    }

    private void createBitmap(int mMode) {
        String name = nameText;
        if (null != nameBitmap && !nameBitmap.isRecycled()) {
            nameBitmap.recycle();
        }
        // Worked example: a textWidth of 120 and padding of 40 give a bitmap 160 px wide.
        bitmapWidth = textWidth + itemPadding;
        nameBitmap = Bitmap.createBitmap(bitmapWidth, itemHeight, Bitmap.Config.ARGB_8888);

        // Places the icon near the right edge, leaving a tenth of its width as margin: 160 -
        // 24*1.1 = 133.6, which truncates to 133.
        int nameMoreX = (int) (bitmapWidth - nameMoreWidth * 1.1f);
        int nameMoreY = (itemHeight - nameMoreHeight) / 2;
        // Centres the icon-plus-text block: (160 - 30 - 120) / 2 = 5.
        int enableX = (bitmapWidth - enableSize - textWidth) / 2;
        int enableY = (itemHeight - enableSize) / 2;

        // 让图标紧挨文字
        int activeX = (int) (bitmapWidth - activeSize * 1.3f - textWidth) / 2;
        int activeY = (itemHeight - activeSize) / 2;

        // 对勾居中，不紧挨文字
        int tickX = (int) (bitmapWidth - tickSize * 1.0f) / 2;
        int tickY = (itemHeight - tickSize) / 2;

        // The default centres the text alone; it is used for modes 20–22, 26 and 28 and above.
        int textX = (bitmapWidth - textWidth) / 2;

        if (mMode < 20) {
            // Below mode 20 the text follows the enable icon; with the numbers above, 5 + 30 = 35.
            textX = (bitmapWidth - enableSize - textWidth) / 2 + enableSize;
        } else if (mMode == 25) {
            // In mode 25 the text centre moves left by half the icon width, making room for the
            // icon drawn at the right.
            textX = (bitmapWidth - nameMoreWidth - textWidth) / 2;
        } else if (mMode == 23 || mMode == 24 || mMode == 27) {
            textX = (bitmapWidth - activeSize - textWidth) / 2 + activeSize;
        }

        // Baseline: the text box is centred vertically, then lifted by 12% of the text size. With
        // itemHeight 50 and textSize 20: 15 + 20 - 2 = 33.
        int textY = (itemHeight - textSize) / 2 + textSize - (int) (textSize * 0.12f);

        Canvas canvas = new Canvas(nameBitmap);

        RectF rectF = new RectF(0, 0, bitmapWidth, itemHeight);
        RectF rectF2 = new RectF(1, 1, bitmapWidth - 1, itemHeight - 1);
        int radius = 15;
        int radius2 = 10;
        // Below mode 20 no box is drawn, because the rounded rectangles are painted only in the
        // final branch.
        if (mMode < 20) {
            fillPaint.setColor(0x00ffffff);
            namePaint.setColor(0xff4a4a4a);
            strokePaint.setColor(0xff999999);
        } else if (mMode == 23 || mMode == 24) {
            // For modes 23 and 24 the text colour is fully transparent, so only the tick can show.
            fillPaint.setColor(0x00ffffff);
            namePaint.setColor(0x00ffffff);
            strokePaint.setColor(0x00ffffff);
        } else {
            if (selected && mMode == 27) {
                fillPaint.setColor(0xffffffff);
                namePaint.setColor(0xff4a4a4a);
                strokePaint.setColor(0xff999999);
            } else {
                fillPaint.setColor(0xffffffff);
                namePaint.setColor(0xff4a4a4a);
                strokePaint.setColor(0xff999999);
            }
            // An opaque white box with radius 15, then a grey border inset by 1 px with radius 10.
            canvas.drawRoundRect(rectF, radius, radius, fillPaint);
            canvas.drawRoundRect(rectF2, radius2, radius2, strokePaint);
        }
        // A null or empty name skips the text but still gets the box and icon.
        if (!TextUtils.isEmpty(name)) {
            canvas.drawText(name, textX, textY, namePaint);
        }
        canvas.save();
        canvas.restore();

        // setPixels replaces pixels outright with no blending, so an icon's transparent pixels
        // also overwrite whatever was under them.
        if (mMode < 20) {// 只有"启用/禁用"两种状态
            if (enabled) {
                nameBitmap.setPixels(enablePixels, 0, enableSize, enableX, enableY, enableSize, enableSize);
            } else {
                nameBitmap.setPixels(disablePixels, 0, enableSize, enableX, enableY, enableSize, enableSize);
            }
        } else if (mMode == 27) {
            // 选中、未选中两种状态
            Log.e("RoomTexture", "createBitmap: ---->>mIsSelect: " + selected);
            if (selected) {
                nameBitmap.setPixels(activePixels, 0, activeSize, activeX, activeY, activeSize, activeSize);
            } else {
                nameBitmap.setPixels(inactivePixels, 0, activeSize, activeX, activeY, activeSize, activeSize);
            }
        } else if (mMode == 23 || mMode == 24) {
            // 如果选中显示勾
            Log.e("RoomTexture", "createBitmap: CLEAN_MODE_ROOM_MERGE---->>mIsSelect: " + selected);
            if (selected) {
                nameBitmap.setPixels(tickPixels, 0, tickSize, tickX, tickY, tickSize, tickSize);
            }
        } else if (mMode == 25) {
            nameBitmap.setPixels(nameMorePixels, 0, nameMoreWidth, nameMoreX, nameMoreY, nameMoreWidth, nameMoreHeight);
        }
        dirty = true;
        // The old texture is deleted before the new bitmap is uploaded on every draw; GL silently
        // ignores a name of 0 on the first pass.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = loadTexture();
    }

    @Override
    public int loadTexture() {
        int[] textures = new int[1];//生成纹理ID
        // If no live bitmap exists, the untouched array element, 0, is returned.
        if (null != nameBitmap && !nameBitmap.isRecycled()) {
            //生成纹理
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // No mipmaps are generated, so a non-mipmap min filter is needed for the texture to be
            // sampled.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, nameBitmap, 0);
        }
        return textures[0];
    }

    private void fillVertexBuffer() {
        // Without a resolution or a pose, the previous vertices are kept.
        if (resolution == 0 || null == pose) {
            return;
        }
        float x = pose[0];// 中心的x
        float y = pose[1];// 中心的y

        // 计算各个顶点相对中心的偏移量
        float deltaY = 0.128f / scale;
        float deltaX = (float) (textWidth + itemPadding) / itemHeight * deltaY;
        // Corners are written in the order top-left, bottom-left, top-right, bottom-right, which
        // the four-vertex triangle strip in draw needs.
        vertexCoords[0] = x - deltaX / 2.0f;
        vertexCoords[1] = y + deltaY / 2.0f;
        vertexCoords[2] = vertexCoords[0];
        vertexCoords[3] = y - deltaY / 2.0f;
        vertexCoords[4] = x + deltaX / 2.0f;
        vertexCoords[5] = vertexCoords[1];
        vertexCoords[6] = vertexCoords[4];
        vertexCoords[7] = vertexCoords[3];

        // The buffer is allocated once, sized from vertexCoords, and rewritten in place
        // afterwards.
        if (null == vertexBuffer) {
            //we have to create the vertexBuffer
            ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4);
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
    }

    /**
     * 绘制自己
     */
    public void draw(int aPositionLocation, int aTextureCoordLocation, int mode) {
        if (labelHidden)
            return;
        // Vertices come first, then the bitmap and texture are rebuilt for the current mode on
        // every frame.
        fillVertexBuffer();
        createBitmap(mode);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // 允许顶点位置属性数组
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // 为顶点位置属性赋值
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // Four vertices in a strip form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
