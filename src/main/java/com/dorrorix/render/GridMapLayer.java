/*
 * Renders a grid of byte cell values as one textured quad and maps points between screen, world
 * and cell coordinates. updateGlobalMap stores the grid and its world bounds, sizes the quad,
 * colors every cell into pixelData and copies that into gridBitmap. updateGridMap,
 * updateRoomHighlight and markPath later recolor pixelData in place. Each recolor sets
 * dataChanged, and the next draw deletes and rebuilds the GL texture from gridBitmap before
 * clearing that flag. Screen units are world units times GlobalView.screenResolution / resolution.
 */
package com.dorrorix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.dorrorix.animation.GlobalView;
import com.dorrorix.util.RobotLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridMapLayer extends BaseSprite {

    /**
     * Cell counts from the last updateGlobalMap; they stay zero until then, and draw, hasData and
     * the queries treat zero as no map.
     */
    private int gridWidth, gridHeight;
    private Bitmap gridBitmap;
    /**
     * World bounds: minX and minY come from the left and bottom arguments of updateGlobalMap, maxX
     * and maxY from right and top.
     */
    private float minX, minY, maxX, maxY;
    /**
     * These pair with the vertex order left-top, left-bottom, right-top, right-bottom, so the
     * bottom edge gets t=0, which is the first bitmap row, and grid row 0 is drawn at minY.
     */
    private float[] texCoords2 = {
            0f, 1f,
            0f, 0f,
            1f, 1f,
            1f, 0f
    };
    /**
     * updateBitmap does nothing while this is false, and draw clears it after rebuilding the
     * texture.
     */
    private boolean dataChanged = false;
    /**
     * Four bytes per cell in R, G, B, A order, indexed as y * gridWidth + x like gridData;
     * setPixel splits 0xFF3EB1C8 into 3E, B1, C8, FF.
     */
    private byte[] pixelData;
    /**
     * The array passed to updateGlobalMap, kept by reference.
     */
    private byte[] gridData;
    /**
     * At 20 and above, cells get per-room colors, and 23 or 24 also allow highlighting; below 20
     * the path is painted.
     */
    private int mode;
    /**
     * The previous coordinate passed to updatePosition; markPath draws from it to the next one.
     */
    private float[] lastPosition;

    public GridMapLayer(Context context) {
        super(context);

        // allocate a buffer
        // 每个浮点数占4个字节，因此需要乘以4
        // 顶点矩阵基于我们定义的世界坐标系，需要转换纹理部分的坐标系
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoords2.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder()); // 使用原生字节顺序
        texCoordBuffer = byteBuffer.asFloatBuffer();  //转换为float类型缓存

        texCoordBuffer.put(texCoords2); //存入缓冲区
        ((Buffer) texCoordBuffer).position(0); //缓冲区设置在位置0处，以便从头开始读取

        RobotLog.info("Robot/GridMap", "mScreenResolution : " + GlobalView.screenResolution);
    }


    //每个像素由4个字节表示，依次为红、绿、蓝和透明度
    private void setPixel(int i, int gridValue) {
        //R
        pixelData[4 * i + 0] = (byte) (gridValue >> 16);
        //G
        pixelData[4 * i + 1] = (byte) (gridValue >> 8);
        //B
        pixelData[4 * i + 2] = (byte) gridValue;
        //A
        pixelData[4 * i + 3] = (byte) (gridValue >> 24);
    }

    //    网格索引转换为屏幕坐标，使用上下左右四个边的值确定缩放比例
    private float gridToScreenX(int i) {
        // Cell index to world x by linear interpolation across the bounds, then scaled to screen
        // units. For example, minX -5, maxX 5, gridWidth 200 and i 100 give world 0. The result is
        // the cell's low edge, not its center.
        return (minX + i * (maxX - minX) / gridWidth) * GlobalView.screenResolution / this.resolution;
    }

    private float gridToScreenY(int i) {
        // The same mapping on the y axis, using minY, maxY and gridHeight.
        return (minY + i * (maxY - minY) / gridHeight) * GlobalView.screenResolution / this.resolution;
    }

    public void setMode(int mode) {
        // This only affects cells recolored afterwards; existing pixels keep their colors.
        this.mode = mode;
    }

    public float[] getValidArea() {

        // Returns null before a map is loaded or when the stored size does not match the data
        // length.
        if (gridData == null || gridWidth == 0 || gridHeight == 0 || gridWidth * gridHeight != gridData.length) {
            return null;
        } else {
            // Each bound starts past its opposite extreme, so the first non-zero cell sets all
            // four.
            int leftIdx = gridWidth;
            int rightIdx = 0;
            int topIdx = gridHeight;
            int bottomIdx = 0;
            for (int y = 0; y < gridHeight; y++) {
                for (int x = 0; x < gridWidth; x++) {
                    // Any non-zero value counts as content, and 0 cells lie outside the box.
                    if (gridData[y * gridWidth + x] != 0) {
                        if (x < leftIdx) {
                            leftIdx = x;
                        }
                        if (x > rightIdx) {
                            rightIdx = x;
                        }
                        if (y < topIdx) {
                            topIdx = y;
                        }
                        if (y > bottomIdx) {
                            bottomIdx = y;
                        }
                    }
                }
            }

            RobotLog.info("Robot/GridMap", "getValidArea -> left : "
                    + leftIdx + ", right : " + rightIdx + ", top : " + topIdx + ", bottom : " + bottomIdx);

            // Each bound is taken at the low edge of its extreme cell.
            float left = gridToScreenX(leftIdx);
            float right = gridToScreenX(rightIdx);
            float top = gridToScreenY(topIdx);
            float bottom = gridToScreenY(bottomIdx);

            // The result is also null when no cell is non-zero (left stays gridWidth and right
            // stays 0), or when the content spans a single column or row.
            if (leftIdx >= rightIdx || topIdx >= bottomIdx) {
                return null;
            } else {
                // Center x, center y, width and height, in screen units.
                return new float[]{(left + right) / 2, (top + bottom) / 2, right - left, bottom - top};
            }
        }

    }

    /**
     * Runs the same bounding-box scan as getValidArea but returns corners.
     */
    public float[] getValidAreaCorners() {
        if (gridData == null || gridWidth == 0 || gridHeight == 0 || gridWidth * gridHeight != gridData.length) {
            return null;
        } else {
            int leftIdx = gridWidth;
            int rightIdx = 0;
            int topIdx = gridHeight;
            int bottomIdx = 0;
            for (int y = 0; y < gridHeight; y++) {
                for (int x = 0; x < gridWidth; x++) {
                    if (gridData[y * gridWidth + x] != 0) {
                        if (x < leftIdx) {
                            leftIdx = x;
                        }
                        if (x > rightIdx) {
                            rightIdx = x;
                        }
                        if (y < topIdx) {
                            topIdx = y;
                        }
                        if (y > bottomIdx) {
                            bottomIdx = y;
                        }
                    }
                }
            }

            RobotLog.info("Robot/GridMap", "getValidArea -> left : "
                    + leftIdx + ", right : " + rightIdx + ", top : " + topIdx + ", bottom : " + bottomIdx);

            float left = gridToScreenX(leftIdx);
            float right = gridToScreenX(rightIdx);
            float top = gridToScreenY(topIdx);
            float bottom = gridToScreenY(bottomIdx);

            if (leftIdx >= rightIdx || topIdx >= bottomIdx) {
                return null;
            } else {
                // top comes from the lowest non-zero row and bottom from the highest, so this
                // array holds min x, max y, max x, min y in screen units.
                return new float[]{left, bottom, right, top};
            }
        }

    }

    public boolean hasData() {
        // This only checks that non-zero sizes were received; gridData itself is not checked.
        return gridWidth > 0 && gridHeight > 0;
    }

    /**
     * data must hold sx * sy values, row by row.
     */
    public void updateGlobalMap(int sx, int sy, float right, float top, float left, float bottom, float res, byte[] data) {
        RobotLog.info("Robot/GridMap", "updateGlobalMap -> sx : " + sx + ", sy : " + sy + ", minX : " + left
                + ", minY : " + bottom + ", maxX : " + right + ", maxY : " + top + ", res : " + res
                + ", gridData : " + data.length + " , mCurrentMode: " + mode);

        // This is set first because updatePositionBuffer divides by it.
        this.resolution = res;

        updatePositionBuffer(right, top, left, bottom);

        // Collects the distinct cell values, for the log only.
        Set allGridValues = new HashSet();
        // The new buffer starts zeroed, so cells with unhandled values (3 to 9, or below -1) stay
        // fully transparent.
        pixelData = new byte[data.length * 4];

        allGridValues.clear();
        for (int m = 0; m < data.length; m++) {

            allGridValues.add(data[m]);

            // Bytes are signed, so this branch covers 60 to 127; in mode 20 or above, 63 picks
            // ROOM_COLORS[3].
            if (data[m] >= 60) {
                if (mode >= 20) {
                    setPixel(m, ROOM_COLORS[(data[m] - 60) % ROOM_COLORS.length]);
                } else {
                    setPixel(m, 0xFF3EB1C8);
                }
            } else if (data[m] >= 10) {//房间
                if (mode >= 20) {
                    setPixel(m, ROOM_COLORS[(data[m] - 10) % ROOM_COLORS.length]);
                } else {
                    setPixel(m, 0xFFFFFFFF);
                }
            } else if (data[m] == 2) {
                setPixel(m, 0xFF3EB1C8);
            } else if (data[m] == 1) {
                setPixel(m, 0xFFFFFFFF);
            } else if (data[m] == 0) {
                setPixel(m, 0xFFE3E3E6);
            } else if (data[m] == -1) {
                setPixel(m, 0xFF7887AB);
            }


        }
        RobotLog.info("Robot/GridMap", "updateGlobalMap set : " + allGridValues);
        // This must be set before updateBitmap, which skips all work while it is false.
        dataChanged = true;
        // This runs before gridWidth and gridHeight change, so updateBitmap can compare the old
        // and new sizes and recreate gridBitmap when they differ.
        updateBitmap(sx, sy, pixelData);

//        更新数据
        this.gridWidth = sx;
        this.gridHeight = sy;
        this.minX = left;
        this.minY = bottom;
        this.maxX = right;
        this.maxY = top;
        this.gridData = data;
    }

    /**
     * Reassembles the ARGB int that setPixel split, so markArea can compare pixels against the
     * color constants.
     */
    private int getPixel(int i) {
        //R
        int r = pixelData[4 * i + 0] & 0xFF;
        //G
        int g = pixelData[4 * i + 1] & 0xFF;
        //B
        int b = pixelData[4 * i + 2] & 0xFF;
        //A
        int a = pixelData[4 * i + 3] & 0xFF;

        return (a << 24) | (r << 16) | (g << 8) | (b);
    }

    public void updatePosition(float[] coord) {
        if (coord == null)
            return;

        // A segment is drawn only when both this coordinate and the previous one have a non-zero
        // third element, and only below mode 20.
        if (lastPosition != null && coord[2] != 0 && lastPosition[2] != 0) {
            if (mode < 20) {
                markPath(lastPosition, coord);
            }
        }

        // Stored even when nothing was drawn, so the next call joins from here.
        lastPosition = coord;
    }

    /**
     * Holds the same six colors as ROOM_COLORS.
     */
    public static final int[] ROOM_COLORS_ALT =
            {

                    0xFFFFC370, 0xFFFFDC70, 0xFFFF8D70, 0xFFFFFB90,

                    0xFFE4FF88, 0xFFFF7070,
            };

    /**
     * Indexed by the room value minus 10 (or minus 60), modulo six, so the colors repeat every six
     * rooms.
     */
    public static final int[] ROOM_COLORS =
            {

                    0xFFFFC370, 0xFFFFDC70, 0xFFFF8D70, 0xFFFFFB90,

                    0xFFE4FF88, 0xFFFF7070,
            };

    public void updateGridMap(List<Byte> room_ids, int state) {
        if (gridData == null)
            return;

        Set allGridValues = new HashSet();

        // With a null list, the existing pixels are only re-sent to gridBitmap.
        if (room_ids != null) {
            Log.e("Robot/GridMap", "updateGridMap: " + room_ids.toString());
            // Unselected cells below 10 match no branch and keep their pixels.
            for (int i = 0; i < gridData.length; i++) {
                allGridValues.add(gridData[i]);
                // Values of 60 and above are checked first, so they never take the selection tint.
                if (gridData[i] >= 60) {
                    if (mode >= 20) {
                        setPixel(i, ROOM_COLORS[(gridData[i] - 60) % ROOM_COLORS.length]);
                    } else {
                        setPixel(i, 0xFF3EB1C8);
                    }
                } else if (room_ids.contains(gridData[i])) {
                    //选中的房间更换颜色
                    if (mode < 20 && state != 1) {
                        // Selected rooms take this tint only below mode 20 and when state is not
                        // 1; otherwise the cell keeps its current pixel.
                        setPixel(i, 0xFFC4EBF2);
                    }
                } else if (gridData[i] >= 10) {//房间
                    if (mode >= 20) {
                        setPixel(i, ROOM_COLORS[(gridData[i] - 10) % ROOM_COLORS.length]);
                    } else {
                        setPixel(i, 0xFFFFFFFF);
                    }
                }

            }
            Log.e("Robot/GridMap", "updateGridMap: set  " + allGridValues + " ,mCurrentMode: " + mode);
        }
        dataChanged = true;
        // The size is unchanged, so gridBitmap is reused and only its pixels are rewritten.
        updateBitmap(gridWidth, gridHeight, pixelData);
    }

    public void updateRoomHighlight(int seq, boolean highlight) {
        if (gridData == null)
            return;

        Log.e("Robot/GridMap", "updateGridMap: " + seq + " , " + highlight + " , " + gridData.length + " , mCurrentMode=" + mode);
        for (int i = 0; i < gridData.length; i++) {

            // Matches both the room value and the same room offset by 50; for example, seq 13
            // matches 13 and 63.
            if (gridData[i] == seq || gridData[i] == seq + 50)
                if (highlight) {
                    // Highlighting paints only in modes 23 and 24.
                    if (mode == 23 || mode == 24) {
                        setPixel(i, 0xFF3EB1C8);
                    }
                } else {
                    if (seq >= 10) {//房间
                        // Clearing restores the room color in any mode. For the +50 cell this
                        // matches its mode-20 color from updateGlobalMap, because seq + 50 - 60
                        // equals seq - 10.
                        setPixel(i, ROOM_COLORS[(seq - 10) % ROOM_COLORS.length]);
                    }
                }


        }
        dataChanged = true;
        updateBitmap(gridWidth, gridHeight, pixelData);
    }

    public int selectRoomId(float[] point) {
        if (gridData == null || gridWidth == 0 || gridHeight == 0 || gridWidth * gridHeight != gridData.length) {

            return 0;
        }

        // Removes the screen scaling to get world units, then converts to a cell index. The cast
        // truncates toward zero, so a point up to one cell below minX still lands in column 0. For
        // example, resolution 0.05, minX -5 and world x 0 give (0 + 5) / 0.05 = 100.
        int x = (int) (((point[0] * this.resolution / GlobalView.screenResolution) - minX) / this.resolution);
        int y = (int) (((point[1] * this.resolution / GlobalView.screenResolution) - minY) / this.resolution);

        Log.e("Robot/GridMap", "mMinX:   " + minX + " , mMinY " + minY);
        Log.e("Robot/GridMap", "mResolution:   " + this.resolution + " , GlobalView.mScreenResolution " + GlobalView.screenResolution);

        Log.e("Robot/GridMap", "selectRoomId: x " + x + " , y " + y);

        // A point outside the grid reports 0, the same as an empty cell.
        if (x < 0 || x >= gridWidth || y < 0 || y >= gridHeight) {
            return 0;
        }

        byte id = gridData[y * gridWidth + x];

        Log.i("Robot/GridMap", "selectRoomId: id " + id);

        // The signed byte is returned, so a -1 cell yields -1.
        return id;
    }

    private void updatePositionBuffer(float right, float top, float left, float bottom) {
//   地图坐标到屏幕坐标的转换
        if (resolution == 0) {
            return;
        }
        // gridToScreenX and selectRoomId use the same factor, so the quad, the queries and taps
        // share one space.
        float ratio = GlobalView.screenResolution / resolution;

        // The corners go in the order left-top, left-bottom, right-top, right-bottom, which forms
        // the strip and matches texCoords2.
        vertexCoords[0] = left * ratio;
        vertexCoords[1] = top * ratio;
        vertexCoords[2] = left * ratio;
        vertexCoords[3] = bottom * ratio;
        vertexCoords[4] = right * ratio;
        vertexCoords[5] = top * ratio;
        vertexCoords[6] = right * ratio;
        vertexCoords[7] = bottom * ratio;

        // The buffer is rewound afterwards so GL reads from the start.
        vertexBuffer.put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);

        RobotLog.info("Robot/GridMap", "mPosition : " + Arrays.toString(vertexCoords));
    }

    public void markPath(float[] from, float[] to) {
        // from and to are world coordinates: they are offset by minX and minY, divided by
        // resolution, and rounded to the nearest cell.
        int x1 = Math.round((from[0] - minX) / resolution);
        int y1 = Math.round((from[1] - minY) / resolution);

        int x2 = Math.round((to[0] - minX) / resolution);
        int y2 = Math.round((to[1] - minY) / resolution);

        // Cell distance times resolution gives the world distance. Beyond 0.3 the midpoint is also
        // stamped; for example, 10 cells at 0.05 gives 0.5.
        if (((float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))) * resolution > 0.3) {
            markArea(x1, y1, 3);
            markArea(x2, y2, 3);
            markArea((x1 + x2) / 2, (y1 + y2) / 2, 3);
        } else {
            markArea(x1, y1, 3);
            markArea(x2, y2, 3);
        }


        // markArea sets dataChanged only if it painted something; otherwise this call skips.
        updateBitmap(gridWidth, gridHeight, pixelData);
    }

    private void markArea(int x, int y, int radius) {
        // The stamp is clamped to the grid and covers up to a 7 by 7 block. A center far outside
        // the grid leaves start past end, so nothing is painted.
        int sx = x - radius;
        if (sx < 0) sx = 0;
        int sy = y - radius;
        if (sy < 0) sy = 0;
        int ex = x + radius;
        if (ex > gridWidth - 1) ex = gridWidth - 1;
        int ey = y + radius;
        if (ey > gridHeight - 1) ey = gridHeight - 1;

        for (int i = sx; i <= ex; ++i) {
            for (int j = sy; j <= ey; ++j) {
                int idx = j * gridWidth + i;
                int gridValue = getPixel(idx);
                // Cells colored for values 0 and -1 keep their color; every other pixel,
                // transparent ones included, takes the path color.
                if (gridValue != 0xFF7887AB && gridValue != 0xFFE3E3E6) {
                    setPixel(idx, 0xFF3EB1C8);
                    dataChanged = true;
                }
            }
        }
    }

    private void updateBitmap(int sx, int sy, byte[] data) {
        if (sx == 0 || sy == 0) {
            RobotLog.info("Robot/GridMap", "sx == 0 or sy == 0");
            return;
        }
        if (!dataChanged) {
            RobotLog.info("Robot/GridMap", "mIsDataChange is false");
            return;
        }

        int[] pixel = new int[sx * sy];

        // The stored size changes only after this call, so a size change recycles the old bitmap
        // and makes a new one.
        if (this.gridWidth != sx || this.gridHeight != sy) {
            if (gridBitmap != null && !gridBitmap.isRecycled()) {
                gridBitmap.recycle();
            }
            RobotLog.info("Robot/GridMap", "createBitmap");
            gridBitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
        }

        // Converts the RGBA byte layout back into the ARGB ints that Bitmap.setPixels expects.
        for (int m = 0; m < pixel.length; m++) {
            int r = data[4 * m + 0] & 0xFF;
            int g = data[4 * m + 1] & 0xFF;
            int b = data[4 * m + 2] & 0xFF;
            int a = data[4 * m + 3] & 0xFF;

            pixel[m] = (a << 24) | (r << 16) | (g << 8) | (b);
        }
        if (!gridBitmap.isRecycled()) {
            gridBitmap.setPixels(pixel, 0, sx, 0, 0, sx, sy);
        }


    }

    @Override
    public void draw(int positionAttribute, int texAttribAttribute) {
        if (gridWidth == 0)
            return;

        // A source factor of GL_ONE suits premultiplied alpha, which is how Android bitmaps hold
        // their pixels.
        GLES20.glEnable(GLES20.GL_BLEND);
//        指定混合因子的值 这里选择可以保留 房间原来的颜色
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glEnableVertexAttribArray(texAttribAttribute);

        // Any edit since the last frame replaces the whole texture; this needs the current GL
        // context.
        if (dataChanged) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = loadTexture();
            dataChanged = false;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texAttribAttribute, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // Four strip vertices make the two triangles of the map quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texAttribAttribute);
//        绘制完成后关闭混合
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public int loadTexture() {
        int[] textureIds = new int[1];
        // Returns 0 (no texture) while there is no usable bitmap.
        if (gridBitmap == null || gridBitmap.isRecycled())
            return 0;

        GLES20.glGenTextures(1, textureIds, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

        // Nearest filtering keeps each cell a flat block instead of blending neighboring colors.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

//        android.opengl.GLUtils类对Bitmap对象进行操作
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, gridBitmap, 0);
        return textureIds[0];
    }
}
