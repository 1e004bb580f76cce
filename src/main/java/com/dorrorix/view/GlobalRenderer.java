/*
 * Draws a robot map scene with OpenGL ES 2.0 and turns touch positions into edits of area shapes
 * and room labels drawn over it. The scene has a grid map, point and sprite layers, two fixed
 * pools of area items and a list of room labels. The caller picks the active pool and which layers
 * are drawn with setRenderMode. setScale and the offset setters change fields that only
 * updateMatrix folds into viewMatrix. That matrix is uploaded each frame and inverted to map
 * screen pixels back to map units. Data setters take glLock so they cannot interleave with
 * onDrawFrame on the GLSurfaceView render thread. updateMapData sets unitScale, which every
 * conversion between server coordinates and map units divides or multiplies by.
 */
package com.dorrorix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.dorrorix.R;
import com.dorrorix.animation.BitmapCallback;
import com.dorrorix.animation.GlobalView;
import com.dorrorix.render.AreaMap;
import com.dorrorix.render.ChargeSprite;
import com.dorrorix.render.GridMapLayer;
import com.dorrorix.render.MapSprite;
import com.dorrorix.render.NavigationLayer;
import com.dorrorix.render.PointLayer2;
import com.dorrorix.render.PositionLayer;
import com.dorrorix.render.RoomTexture;
import com.dorrorix.util.RobotLog;
import com.dorrorix.util.ShaderUtils;
import com.dorrorix.v2.bean.AreaByteInfo;
import com.dorrorix.v2.bean.CleanPlanInfo;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlobalRenderer implements GLSurfaceView.Renderer {

    /**
     * Built by updateMatrix as scale then translate; onDrawFrame copies it into mvpMatrix, and the
     * screen conversions invert it.
     */
    public float[] viewMatrix = new float[16];
    /**
     * Set in onSurfaceChanged; static, so the last surface size applies to every instance.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * The larger side of the surface; the viewport is a square of this size, and the screen-to-map
     * conversions undo that square.
     */
    public static int maxViewSize;

    private static final int vertexShaderRes = R.raw.map_vertex;
    private static final int fragmentShaderRes = R.raw.map_fragment;

    /**
     * Chooses which layers onDrawFrame draws and which item pool the hit tests use: 5 selects
     * mapItems, any other value selects navItems.
     */
    private int renderMode;
    /**
     * Keeps 5 or 7 from earlier frames and becomes 0 in modes 0, 1 and 4. Other modes leave it as
     * it was, so in mode 6 whether robot points appear depends on the mode shown before.
     */
    private int lastRenderMode;

    /**
     * initProgram fills this and the handles below; they are valid only after onSurfaceCreated has
     * run on the GL thread.
     */
    private int programId;
    private int positionHandle;
    private int coordHandle;
    private int colorHandle;
    private int pointSizeHandle;
    private int matrixHandle;

    /**
     * Starts at the same zoom that resetViewZoomed restores.
     */
    private float scale = 1.6f;
    private float offsetX = 0f, offsetY = 0f;
    private float rotation = 0f;
    private PointF pivotPoint = new PointF(0, 0);

    private Context context;
    private int selectedIndex;

    private GridMapLayer mapLayer;
    private PointLayer2 gridLayer;
    private PointLayer2 robotLayer;
    private PositionLayer cursorLayer;
    private ChargeSprite pathLayer;
    private NavigationLayer navigationLayer;
    private MapSprite trackLayer;

    private List<AreaMap> mapItems;
    private List<AreaMap> navItems;

    /**
     * Map resolution from updateMapData. A server value v becomes v * screenResolution / unitScale
     * map units, and the reverse multiplies by unitScale. With the initial 0.05, v = 1.0 becomes
     * 20 * screenResolution.
     */
    private float unitScale = 0.05f;
    private boolean panEnabled = false;
    private boolean areaEditing = false;
    private AreaMap selectedItem;
    private float lastTouchY = 0;
    private boolean editable = false;

    /**
     * Passed with outputPoint to initFromServer, and returned as is by the getters, so callers see
     * whatever that call writes.
     */
    private float[] currentPoint = new float[2];
    private float[] navigationPoint = new float[2];
    private float[] outputPoint = new float[2];

    private float[] mvpMatrix = new float[16];
    private float[] pathPoint = new float[2];

    private BitmapCallback callback;

    private List<RoomTexture> rooms;

    /**
     * Guards layer data that setters change against onDrawFrame reading it; being reentrant, it
     * lets updateAreaData lock again inside resetItems.
     */
    private ReentrantLock glLock;

    /**
     * Each pool holds exactly ten AreaMap slots with states 0 to 9. updateAreaData fills free
     * slots and resetItems frees them, so no pool ever holds more than ten areas.
     */
    public GlobalRenderer(Context context){
        this.context = context;
        updateMatrix();
        mapLayer = new GridMapLayer(context);
        gridLayer = new PointLayer2(context);
        robotLayer = new PointLayer2(context);
        cursorLayer = new PositionLayer(context);
        pathLayer = new ChargeSprite(context);
        navigationLayer = new NavigationLayer(context);
        trackLayer = new MapSprite(context);

        mapItems = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            AreaMap baseArea = new AreaMap(context);
            baseArea.setState(i);
            mapItems.add(baseArea);
        }

        navItems = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            AreaMap baseArea = new AreaMap(context);
            baseArea.setState(i);
            navItems.add(baseArea);
        }
        rooms = new ArrayList<>();
        glLock = new ReentrantLock();
    }

    /**
     * Skips free slots, which have drag state -1, and hands the current zoom and attribute handles
     * to each slot in use.
     */
    private void refreshItems(List<AreaMap> items) {
        for (AreaMap item : items) {
            if (item.getDragState() == -1) {
                continue;
            }
            item.setLabelScale(scale);
            item.setLabelOffset(positionHandle, coordHandle);
        }
    }

    /**
     * Tests a map point against the box of each in-use navigation area, grown on every side by 0.2
     * server units. corners[0] and corners[4] bound x, and corners[5] and corners[1] bound y. With
     * unitScale 0.05 the margin is 4 * screenResolution map units.
     */
    private boolean isInNavigationArea(float x, float y) {
        for (AreaMap areaMap : navItems) {
            if (areaMap.getDragState() == -1) {
                continue;
            }
            float minSize = 0.2f;
            float dragAreaSize = ((GlobalView.screenResolution * minSize) / unitScale);
            float[] corners = areaMap.getPose();
            if (x >= corners[0] - dragAreaSize && x <= corners[4] + dragAreaSize) {
                if (y <= corners[1] + dragAreaSize && y >= corners[5] - dragAreaSize) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must run with a current GL context. A name the shaders do not use yields -1 from the
     * location queries.
     */
    private void initProgram() {
        programId = ShaderUtils.createProgram(context.getResources(), vertexShaderRes, fragmentShaderRes);
        positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(programId, "aCoordinate");
        colorHandle = GLES20.glGetAttribLocation(programId, "aColor");
        pointSizeHandle = GLES20.glGetUniformLocation(programId, "aPointSize");
        matrixHandle = GLES20.glGetUniformLocation(programId, "aMatrix");
    }

    /**
     * navItems always reach drawItemList, which draws nothing unless editable. mapItems are drawn
     * in modes 5 and 6 and the navigation marker in modes 6 and 7. Labels refresh only when
     * panning and editing are both on, for navItems in modes 6 and 28 and for mapItems in mode 5.
     */
    private void drawItems() {
        drawItemList(navItems);
        if (renderMode == 5 || renderMode == 6) {
            drawItemList(mapItems);
        }
        if (renderMode == 7 || renderMode == 6) {
            navigationLayer.draw(positionHandle, coordHandle);
        }
        if (panEnabled && editable) {
            if (renderMode == 6 || renderMode == 28) {
                refreshItems(navItems);
            }
            if (renderMode == 5) {
                refreshItems(mapItems);
            }
        }
    }

    /**
     * Each room label gets the current zoom before it draws, and the mode is passed so the label
     * can vary with it.
     */
    private void drawRoomLayers() {
        for (RoomTexture roomTexture : rooms) {
            roomTexture.setScale(scale);
            roomTexture.draw(positionHandle, coordHandle, renderMode);
        }
    }

    /**
     * Wraps into range by adding 360 and taking the remainder, then stepping down by 360 above
     * 180. For example, 170 plus 30 gives 200, then 560 % 360 = 200, then -160.
     */
    public void rotateBy(float delta){
        rotation += delta;
        rotation = (rotation + 360) % 360;
        if(rotation > 180) rotation -= 360;
    }

    /**
     * Takes effect on screen only after updateMatrix rebuilds viewMatrix; the same holds for both
     * offset setters.
     */
    public void setScale(float scale){
        this.scale = scale;
    }

    public void setOffsetX(float offsetX){
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY){
        this.offsetY = offsetY;
    }

    /**
     * Exports each slot of the active pool as [areaId, cleanType, count, x0, y0, ...] in server
     * units, skipping free slots that were never loaded. count is 0 for a freed slot that was
     * loaded, 2 for shape type 2 and 4 otherwise.
     */
    public Vector<float[]> getItemPoints() {
        Vector<float[]> vector = new Vector<>();
        List<AreaMap> items = itemsForMode(renderMode);
        for (AreaMap item : items) {
            if (item.getDragState() == -1 && !item.isInitialized()) {
                continue;
            }

            int type;
            if (item.getDragState() == -1 && item.isInitialized()) {
                type = 0;
            } else if (item.getShapeType() == 2) {
                type = 2;
            } else {
                type = 4;
            }

            // Three header values plus an x and y per point; a four-point area gives 2 * 4 + 3 =
            // 11 floats.
            int length = 1 * 2 * type + 3;
            float[] temp = new float[length];
            float[] corners = item.getPose();

            int index = 0;
            temp[index++] = item.getAreaId();
            temp[index++] = item.getCleanType();
            temp[index++] = type;
            for (int i = 0; i < type * 2; i++) {
                // Reverses the server-to-map scaling used in setCleanPlan and
                // onCoverNavigationPoint.
                temp[index++] = (corners[i] * unitScale) / GlobalView.screenResolution;
            }
            RobotLog.info("GlobalRender", "tempF : " + Arrays.toString(temp));
            vector.add(temp);
        }
        return vector;
    }

    public float[] getOutputPoint() {
        return outputPoint;
    }

    public float[] getCurrentPoint() {
        return currentPoint;
    }

    /**
     * Only one room is made visible at a time by pickRoom and selectRoomById; this returns its
     * mode, or 0 when no room is visible.
     */
    public byte getSelectedRoomType() {
        for (RoomTexture roomTexture : rooms) {
            if (roomTexture.isVisible()) {
                return roomTexture.getMode();
            }
        }
        return 0;
    }

    public float getScale() {
        return scale;
    }

    public float[] getPathPoints() {
        return navigationLayer.getPosition();
    }

    public float[] getNavigationPoint() {
        return navigationPoint;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Holds glLock for the whole frame so no layer data changes mid-draw. The map is drawn first
     * as the background and everything else is drawn over it.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        glLock.lock();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        System.arraycopy(viewMatrix, 0, mvpMatrix, 0, mvpMatrix.length);
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);

        mapLayer.draw(positionHandle, coordHandle);

        // Remembers modes 5 and 7 so a later mode 6 frame can still hide the robot points.
        if (renderMode == 5 || renderMode == 7) {
            lastRenderMode = renderMode;
        } else if (renderMode == 1 || renderMode == 0 || renderMode == 4) {
            lastRenderMode = 0;
        }

        // the robot points are skipped in these modes
        if (renderMode != 2 &&
                renderMode != 5 &&
                renderMode != 7 &&
                renderMode != 8 &&
                renderMode != 20 &&
                renderMode != 21 &&
                renderMode != 23 &&
                renderMode != 24 &&
                renderMode != 25 &&
                renderMode != 26 &&
                renderMode != 27 &&
                renderMode != 28) {
            if (renderMode == 6) {
                if (lastRenderMode == 7 ||
                        lastRenderMode == 5) {
                    // no robotLayer
                } else {
                    robotLayer.drawPoints(viewMatrix, positionHandle, pointSizeHandle, scale);
                }
            } else {
                robotLayer.drawPoints(viewMatrix, positionHandle, pointSizeHandle, scale);
            }
        }

        // Binds this program and matrix again after robotLayer, which loads a program of its own
        // in onSurfaceCreated, so the layers below draw with these handles.
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);
        pathLayer.draw(positionHandle, coordHandle);
        cursorLayer.draw(positionHandle, coordHandle);
        drawItems();
        // Room labels appear only in modes 23 to 27.
        if (renderMode == 23 ||
                renderMode == 24 ||
                renderMode == 25 ||
                renderMode == 26 ||
                renderMode == 27) {
            drawRoomLayers();
        }

        // While a callback is set, every frame is read back. The region is 90% of each side,
        // measured from the GL origin at the bottom left.
        if (callback != null) {
            callback.onBitmap(readPixelsToBitmap(0, 0, (int) (viewWidth * 0.9), (int) (viewHeight * 0.9), gl));
        }

        glLock.unlock();
    }

    /**
     * Centres a square viewport on the larger side so map units keep the same aspect on any
     * screen. For 1080x1920, x = (1080 - 1920) / 2 = -420, giving a 1920x1920 viewport from (-420,
     * 0).
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        RobotLog.info("CommonView","CommonRenderer  onSurfaceChanged:  mWidth "+viewWidth+"   ,mHeight  "+viewHeight);
        if(viewWidth >= viewHeight){
            maxViewSize = viewWidth;
        }else{
            maxViewSize = viewHeight;
        }

        RobotLog.info("GlobalRender", "onSurfaceChanged width : " + width + ", height : " + height);
        int x = 0, y = 0;
        if (width < height) {
            x = (width - height) / 2;
            width = height;
        } else {
            y = (height - width) / 2;
            height = width;
        }
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * GLSurfaceView runs this again when it recreates the context, so the program, textures and
     * sprites are rebuilt here rather than in the constructor.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glLock.lock();

        RobotLog.info("GlobalRender", "onSurfaceCreated");
        GLES20.glClearColor(0.8901961f, 0.8901961f, 0.9019608f, 1.0f);
        initProgram();
        robotLayer.loadProgram();
        cursorLayer.loadTexture();
        pathLayer.loadTexture();
        navigationLayer.loadTexture();
        trackLayer.loadTexture();

        for (AreaMap item : mapItems) {
            item.showSprites();
        }
        for (AreaMap item : navItems) {
            item.showSprites();
        }

        glLock.unlock();
    }

    /**
     * Takes glLock so the corners are read while updateMapData cannot be changing the map.
     */
    public float[] getMapAreaCorners() {
        glLock.lock();
        float[] validAreaCorners = mapLayer.getValidAreaCorners();
        glLock.unlock();
        return validAreaCorners;
    }

    public boolean hasMapData() {
        return mapLayer.hasData();
    }

    /**
     * Frees textures of the map, cursor and path layers and hides the sprites of both pools.
     */
    public void release() {
        if (mapLayer != null) {
            mapLayer.releaseTextures();
        }
        if (cursorLayer != null) {
            cursorLayer.releaseTextures();
        }
        if (pathLayer != null) {
            pathLayer.releaseTextures();
        }

        if (mapItems != null) {
            for (AreaMap areaMap : mapItems) {
                if (areaMap != null) {
                    areaMap.hideSprites();
                }
            }
        }
        if (navItems != null) {
            for (AreaMap areaMap : navItems) {
                if (areaMap != null) {
                    areaMap.hideSprites();
                }
            }
        }
    }

    /**
     * Flips the enabled flag of the visible room and returns its new value; with no visible room
     * it changes nothing and returns true.
     */
    public boolean toggleRoomFlag() {
        for (RoomTexture roomTexture : rooms) {
            if (roomTexture.isVisible()) {
                roomTexture.setEnabled(!roomTexture.isEnabled());
                return roomTexture.isEnabled();
            }
        }
        return true;
    }

    /**
     * Flips the selected flag of the visible room and returns its new value; with no visible room
     * it returns false.
     */
    public boolean toggleRoomState() {
        for (RoomTexture roomTexture : rooms) {
            if (roomTexture.isVisible()) {
                roomTexture.setSelected(!roomTexture.isSelected());
                return roomTexture.isSelected();
            }
        }
        return false;
    }

    public void setVisible(boolean visible) {
    }

    /**
     * The result is S * T, so a map point p lands at scale * (p + t). Dividing the shift by scale
     * makes the on-screen pan offsetX * screenResolution at any zoom. For example, scale 2 and
     * offsetX 0.1 give t = 0.05 * screenResolution and a shift of 0.1 * screenResolution.
     */
    public void updateMatrix() {
        if (viewMatrix == null) viewMatrix = new float[16];
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.scaleM(viewMatrix, 0, scale, scale, 1.0f);
        Matrix.translateM(viewMatrix, 0, offsetX*GlobalView.screenResolution/scale, offsetY*GlobalView.screenResolution/scale, 0);
    }

    public void resetViewZoomed(){
        scale = 1.6f;
        offsetX = 0f;
        offsetY = 0f;
        updateMatrix();
    }

    public void resetView() {
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        updateMatrix();
    }

    /**
     * Hides every room, then shows the first room whose hitTest returns corners and returns them.
     * arr takes each result in turn, so it is null when no room is hit.
     */
    public float[] pickRoom(float x, float y) {
        for (RoomTexture roomTexture : rooms) {
            roomTexture.setVisible(false);
        }

        float[] arr = null;
        for (RoomTexture roomTexture : rooms) {
            float[] corners = roomTexture.hitTest(x, y);
            arr = corners;
            if (corners != null) {
                roomTexture.setVisible(true);
                break;
            }
        }
        return arr;
    }

    /**
     * Under glLock, updates the map and passes the new resolution to every layer and slot. It also
     * sets unitScale, which later coordinate conversions depend on.
     */
    public void updateMapData(int width, int height, float x1, float y1, float x2, float y2, float resolution, byte[] data) {
        glLock.lock();

        // This local shadows the zoom field. It is the factor from map bounds to map units, for
        // example 20 * screenResolution at resolution 0.05.
        float scale = GlobalView.screenResolution / resolution;
        float[] trackPoints = new float[8];
        // Quad corners in the order (x2,y2), (x2,y1), (x1,y1), (x1,y2), walking around the map
        // bounds.
        trackPoints[0] = x2 * scale;
        trackPoints[1] = y2 * scale;
        trackPoints[2] = x2 * scale;
        trackPoints[3] = y1 * scale;
        trackPoints[4] = x1 * scale;
        trackPoints[5] = y1 * scale;
        trackPoints[6] = x1 * scale;
        trackPoints[7] = y2 * scale;
        trackLayer.updateQuad(trackPoints);

        mapLayer.setMode(renderMode);
        mapLayer.updateGlobalMap(width, height, x1, y1, x2, y2, resolution, data);

        gridLayer.setScale(resolution);
        robotLayer.setScale(resolution);
        // The robot layer is offset by the bound (x2, y2), the same first corner as the track
        // quad.
        robotLayer.setOffsetX(x2);
        robotLayer.setOffsetY(y2);
        cursorLayer.setScale(resolution);
        pathLayer.setScale(resolution);
        navigationLayer.setScale(resolution);

        for (AreaMap item : mapItems) {
            item.setScale(resolution);
        }
        for (AreaMap item : navItems) {
            item.setScale(resolution);
        }


        unitScale = resolution;

        glLock.unlock();
    }

    /**
     * Picks a pool by flag; itemsForMode below picks by render mode instead.
     */
    private List<AreaMap> selectItemList(boolean navArea) {
        return navArea ? navItems : mapItems;
    }

    /**
     * Draws nothing unless editable. Each in-use slot gets onTouchUp and setRotation with the
     * current handles and zoom. When areaEditing is on, an active slot also gets onTouchMove,
     * rotateBy, onTouchDown and setCenter, in that order.
     */
    private void drawItemList(List<AreaMap> items) {
        if (editable) {
            for (AreaMap item : items) {
                if (item.getDragState() == -1) {
                    continue;
                }
                item.onTouchUp(positionHandle, coordHandle);
                item.setRotation(positionHandle, colorHandle, pointSizeHandle, scale);
                if (areaEditing) {
                    if (item.isActive()) {
                        item.onTouchMove(positionHandle, coordHandle);
                        item.rotateBy(positionHandle, colorHandle, pointSizeHandle, scale);
                        item.onTouchDown(positionHandle, coordHandle);
                        item.setCenter(positionHandle, coordHandle);
                    }
                }
            }
        }
    }

    /**
     * Matches each room to the first plan entry with the same room id. Only in mode 27 does the
     * match change the room, which becomes selected when cleanType is above 0. A null list returns
     * at once, after the lock is released.
     */
    public void updateCleanPlanSelection(List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> cleanRoomInfos) {
        glLock.lock();
        RobotLog.info("GlobalRender", "updateCleanPlanSelect");
        if (cleanRoomInfos == null) {
            glLock.unlock();
            return;
        }
        if (rooms != null) {
            for (RoomTexture roomTexture : rooms) {
                for (CleanPlanInfo.RoomCleanPlan.CleanRoomInfo cleanRoom : cleanRoomInfos) {
                    if (roomTexture.getMode() == cleanRoom.getRoomId()) {
                        RobotLog.info("GlobalRender", "cleanRoom.getCleanType : " + (int) cleanRoom.getCleanType());
                        if (renderMode == 27) {
                            roomTexture.setSelected(cleanRoom.getCleanType() > 0);
                        }
                        break;
                    }

                }
            }
        }
        glLock.unlock();
    }

    public boolean isAreaEditing() {
        return areaEditing;
    }

    /**
     * Builds the same per-area records as getItemPoints, but into AreaByteInfo objects. The count
     * defaults to 2 and becomes 0 for freed loaded slots and 4 for shape types other than 2.
     */
    public List<AreaByteInfo> getAreaInfos() {
        List<AreaByteInfo> areaByteInfos = new ArrayList<>();
        List<AreaMap> items = itemsForMode(renderMode);

        for (AreaMap item : items) {
            if (item.getDragState() == -1 && !item.isInitialized()) {
                continue;
            }
            AreaByteInfo areaByteInfo = new AreaByteInfo();
            int type = 2;
            if (item.getDragState() == -1 && item.isInitialized()) {
                type = 0;
            } else if (item.getShapeType() != 2) {
                type = 4;
            }
            areaByteInfo.setId(item.getAreaId());
            areaByteInfo.setType(item.getCleanType());
            areaByteInfo.setCount(type);

            float[] corners = areaByteInfo.getPoint();
            float[] pose = item.getPose();

            int index = 0;
            // Copies every pose value, converted to server units, into the info's own point array.
            for (int i = 0; i < pose.length; i++) {
                corners[index++] = (pose[i] * unitScale) / GlobalView.screenResolution;
            }

            areaByteInfos.add(areaByteInfo);
        }

        return areaByteInfos;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Replaces all room labels under glLock. Each server point is converted to map units with the
     * current unitScale, so updateMapData should come first. For example, x = 1.0 at unitScale
     * 0.05 becomes 20 * screenResolution.
     */
    public void setCleanPlan(List<CleanPlanInfo.CleanRoom> cleanRooms) {
        glLock.lock();

        int count = cleanRooms.size();
        rooms.clear();
        for (int i = 0; i < count; i++) {
            RoomTexture roomTexture = new RoomTexture(context);
            roomTexture.setScale(unitScale);
            CleanPlanInfo.CleanRoom cleanRoom = cleanRooms.get(i);
            String name = cleanRoom.getCleanName();
            float[] corners = new float[2];
            corners[0] = (cleanRoom.getX() * GlobalView.screenResolution) / unitScale;
            corners[1] = (cleanRoom.getY() * GlobalView.screenResolution) / unitScale;

            RobotLog.info("GlobalRender", "updateCleanPlan -> i : " + i + ", name : " + name + ", point : " + Arrays.toString(corners));

            roomTexture.setMode(cleanRoom.getRoomId());
            roomTexture.setEnabled(cleanRoom.getEnable());
            roomTexture.setPoseAndName(corners, name);

            rooms.add(roomTexture);
        }

        glLock.unlock();
    }

    /**
     * The first in-use slot whose corner test returns 0 or more becomes selectedItem and is
     * locked, and that corner id is returned. On a miss it returns -1 and keeps the old selection.
     */
    public int pickItemIndex(float x, float y) {
        AreaMap mapItem;
        List<AreaMap> items = itemsForMode(renderMode);
        int id;
        for (AreaMap item : items) {
            if (item.getDragState() == -1) {
                continue;
            }
            if ((id = item.hitTestCorner(x, y)) >= 0) {
                mapItem = item;
                selectedItem = mapItem;
                selectedItem.setLocked(true);
                return id;
            }
        }
        return -1;
    }

    private List<AreaMap> itemsForMode(int renderMode) {
        return renderMode == 5 ? mapItems : navItems;
    }

    /**
     * Only the first in-use, active slot with shape type 1 handles the drag; its result is
     * returned and later slots are not tried.
     */
    public boolean hitTestNavRoom(float[] floats) {
        for (AreaMap navItem : navItems) {
            if (navItem.getDragState() != -1 && navItem.isActive()
                    && navItem.getShapeType() == 1) {
                return navItem.dragLine(floats);
            }
        }
        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    /**
     * A press inside the already active slot keeps it, clears its corner edit and returns true.
     * Otherwise a second pass deactivates every in-use slot and activates the first one containing
     * the point; in mode 5 only slots with cleanType 0 qualify. Slots after the hit are still
     * deactivated. On a miss selectedItem keeps its old value.
     */
    public boolean onPressPoint(float x, float y) {
        List<AreaMap> items = itemsForMode(renderMode);
        for (AreaMap item : items) {
            if (item.getDragState() == -1) {
                continue;
            }
            if (item.isActive() && item.containsPoint(x, y)) {
                item.setEditCornerId(-1);
                selectedItem = item;
                return true;
            }
        }
        boolean hit = false;

        List<AreaMap> items1 = itemsForMode(renderMode);
        for (AreaMap item : items1) {
            if (item.getDragState() == -1) {
                continue;
            }
            item.setEditCornerId(-1);
            item.setActive(false);
            if (hit) {
                continue;
            }
            if (renderMode == 5) {
                if (item.getCleanType() !=0) {
                    continue;
                }
            }
            if (item.containsPoint(x, y)) {
                item.setActive(true);
                selectedItem = item;
                hit = true;
            }
            RobotLog.info("GlobalRender", "detectPressPoint index : " + item.getState()
                    + ", isPressPoint : " + hit + ", mIsEdit : " + item.isActive());
        }

        return hit;
    }

    /**
     * Follows the same first-active shape 1 rule as hitTestNavRoom, but drags a horizontal edge.
     */
    public boolean hitTestNavA(float[] point) {
        for (AreaMap item : navItems) {
            if (item.getDragState() != -1 && item.isActive()
                    && item.getShapeType() == 1) {
                return item.dragHorizontalEdge(point);
            }
        }
        return false;
    }

    /**
     * Follows the same first-active shape 1 rule, but drags a vertical edge.
     */
    public boolean hitTestNavC(float[] point) {
        for (AreaMap item : navItems) {
            if (item.getDragState() != -1 && item.isActive()
                    && item.getShapeType() == 1) {
                return item.dragVerticalEdge(point);
            }
        }
        return false;
    }

    public void setAreaEditing(boolean areaEditing) {
        this.areaEditing = areaEditing;
    }

    public void clearSelection() {
        List<AreaMap> items = itemsForMode(renderMode);
        for (AreaMap item : items) {
            if (item.getDragState() != -1) {
                item.setActive(false);
            }
        }
    }

    /**
     * Marks every slot of the list free and unloaded, with no id or pose, so updateAreaData can
     * fill them again.
     */
    public void resetItems(List<AreaMap> items) {
        glLock.lock();

        for (AreaMap item : items) {
            item.setDragState(-1);
            item.setAreaId(-1);
            item.setInitialized(false);
            item.setInitialPose(null);
        }

        lastTouchY = 0;

        glLock.unlock();
    }

    /**
     * Needs a selection from onPressPoint or pickItemIndex. A corner id of 0 or more resizes from
     * that corner, and -1, as set by onPressPoint, moves the whole area.
     */
    public void applyItemTransform(float[] p1, float[] p2) {
        if (selectedItem == null) {
            return;
        }
        selectedItem.setLocked(true);
        if (selectedItem.getEditCornerId() >= 0) {
            selectedItem.resizeBy(p1, p2);
        } else {
            selectedItem.moveBy(p1, p2);
        }
    }

    /**
     * Hides all rooms, asks the map for the id at the point and shows the first room with that id.
     * Ids of 60 or more are lowered by 50, so 63 becomes 13.
     */
    public int selectRoomById(float[] floats) {
        for (RoomTexture roomTexture : rooms) {
            roomTexture.setVisible(false);
        }

        int roomId = mapLayer.selectRoomId(floats);
        Log.i("GlobalRender", "selectRoomId: ---->>> id: " + roomId);
        if (roomId >= 60) {
            roomId = roomId - 50;
        }

        for (RoomTexture roomTexture : rooms) {
            Log.i("GlobalRender", "selectR-->>> id: " + roomTexture.getMode());
            if (roomTexture.getMode() == roomId) {
                roomTexture.setVisible(true);
                break;
            }
        }
        return roomId;
    }

    /**
     * Renames only the first visible room, the one shown by pickRoom or selectRoomById.
     */
    public void setRoomName(String name) {
        for (RoomTexture roomTexture : rooms) {
            if (roomTexture.isVisible()) {
                roomTexture.setNameText(name);
                break;
            }
        }
    }

    /**
     * Undoes the square viewport from onSurfaceChanged before inverting viewMatrix. With a
     * 1080x1920 surface, screenX 540 becomes (540 + 420) / 1920 * 2 - 1 = 0, so the screen centre
     * maps to device (0, 0). Only x and y rows are applied and w is never divided. viewMatrix
     * holds only scale and translation, so w stays 1. With scale 1.6 and no offset, device x 0.5
     * gives map x 0.3125.
     */
    public float[] screenToMapCoords(float screenX, float screenY) {
        // 1.屏幕坐标转换为设备坐标
        float x = (screenX + (maxViewSize - viewWidth) / 2.0f) / maxViewSize * 2.0f - 1;
        float y = 1 - (screenY + (maxViewSize - viewHeight) / 2.0f) / maxViewSize * 2.0f;
        // 2.设备坐标转换为裁剪坐标, z 坐标为 0
        float z = 0.0f;
        float w = 1;
        // 获得逆矩阵
        float[] reverseViewMatrix = new float[16];
        Matrix.invertM(reverseViewMatrix, 0, viewMatrix, 0);
        // 3.裁剪坐标转换为世界坐标 (4 × 4矩阵乘以4 × 1矩阵)
        float[] temp = new float[2];
        temp[0] = reverseViewMatrix[0] * x + reverseViewMatrix[4] * y + reverseViewMatrix[8] * z + reverseViewMatrix[12] * w;
        temp[1] = reverseViewMatrix[1] * x + reverseViewMatrix[5] * y + reverseViewMatrix[9] * z + reverseViewMatrix[13] * w;

        return temp;
    }

    /**
     * Performs the same computation as screenToMapCoords.
     */
    public float[] screenToWorld(float screenX, float screenY) {
        // 屏幕坐标 -> 设备坐标 -> 世界坐标
        float x = (screenX + (maxViewSize - viewWidth) / 2.0f) / maxViewSize * 2.0f - 1;
        float y = 1 - (screenY + (maxViewSize - viewHeight) / 2.0f) / maxViewSize * 2.0f;
        float z = 0.0f;
        float w = 1;
        float[] reverseViewMatrix = new float[16];
        Matrix.invertM(reverseViewMatrix, 0, viewMatrix, 0);
        float[] temp = new float[2];
        temp[0] = reverseViewMatrix[0] * x + reverseViewMatrix[4] * y + reverseViewMatrix[8] * z + reverseViewMatrix[12] * w;
        temp[1] = reverseViewMatrix[1] * x + reverseViewMatrix[5] * y + reverseViewMatrix[9] * z + reverseViewMatrix[13] * w;

        return temp;
    }

    /**
     * glReadPixels writes RGBA bytes, which read as little-endian ints put red in the low byte.
     * Swapping bits 0-7 with 16-23 gives the ARGB layout Bitmap expects. Rows are stored bottom-up
     * because GL's origin is the bottom left, so row i goes to row h - i - 1. A GLException yields
     * null.
     */
    private Bitmap readPixelsToBitmap(int x, int y, int w, int h, GL10 gl) {
        int[] b = new int[w * h];
        int[] bt = new int[w * h];

        IntBuffer ib = IntBuffer.wrap(b);
        ((Buffer) ib).position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            // flip the rows vertically and swap the red and blue channels
            for (int i = 0, k = 0; i < h; i++, k++) {
                for (int j = 0; j < w; j++) {
                    int pix = b[i * w + j];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0xff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    bt[(h - k - 1) * w + j] = pix1;
                }
            }
        } catch (GLException e) {
            Log.e("GlobalRender", "createBitmapFromGLSurface: ------>>>.异常 异常  " + e);
            return null;
        }
        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs the inverse of screenToMapCoords. It applies viewMatrix, converts device coordinates to
     * the square viewport and shifts by half the unused side. The result is truncated to whole
     * pixels.
     */
    public int[] mapToScreen(float x, float y) {
        // 将设备坐标转回屏幕坐标
        float[] corners = new float[16];
        System.arraycopy(this.viewMatrix, 0, corners, 0, corners.length);
        float z = 0.0f;
        float w = 1;
        float clipSpaceX = corners[0] * x + corners[4] * y + corners[8] * z + corners[12] * w;
        float clipSpaceY = corners[1] * x + corners[5] * y + corners[9] * z + corners[13] * w;
        float normalizedX = (clipSpaceX / w + 1) * maxViewSize / 2.0f;
        float normalizedY = (1 - clipSpaceY / w) * maxViewSize / 2.0f;
        float screenX = normalizedX - (maxViewSize - viewWidth) / 2.0f;
        float screenY = normalizedY - (maxViewSize - viewHeight) / 2.0f;

        return new int[]{(int) screenX, (int) screenY};
    }

    public void setRenderMode(int renderMode){
        this.renderMode = renderMode;
    }
    /**
     * Takes glLock so the grid update cannot overlap a frame.
     */
    public void setTrackData(List<Byte> trackData, int index) {
        glLock.lock();
        mapLayer.updateGridMap(trackData, index);
        glLock.unlock();
    }

    /**
     * Passes the current mode to the map before the highlight so it uses the mode in effect now.
     */
    public void setRoomFlag(int index, boolean selected) {
        glLock.lock();
        mapLayer.setMode(renderMode);
        mapLayer.updateRoomHighlight(index, selected);
        glLock.unlock();
    }

    /**
     * Returns true without moving anything when the tap falls inside a navigation area or its
     * margin. Otherwise it keeps the tap in map units and places the navigation marker at the tap
     * in server units, with a fixed third value of 1.5707964 (π/2).
     */
    public boolean onCoverNavigationPoint(float currentX, float currentY) {
        float[] floats = screenToMapCoords(currentX, currentY);
        RobotLog.info("GlobalRender", "coverNavigationPoint===========: " + Arrays.toString(floats));
        if (isInNavigationArea(floats[0], floats[1])) {
            return true;
        }
        glLock.lock();
        navigationPoint[0] = floats[0];
        navigationPoint[1] = floats[1];
        navigationLayer.setPosition(new float[]{
                (floats[0] * unitScale) / GlobalView.screenResolution,
                (floats[1] * unitScale) / GlobalView.screenResolution,
                1.5707964f
        });
        glLock.unlock();
        return false;
    }

    /**
     * Returns at once while areaEditing is on, so loaded data never overwrites a shape being
     * edited. Otherwise it frees the chosen pool and loads each area into the first free slot.
     * Past ten areas no free slot is left and the rest are skipped. If count is 0, a vector is
     * null or the sizes differ, the pool stays empty.
     */
    public void updateAreaData(boolean navArea, int count, Vector<Integer> areaNos, Vector<Integer> cleanTypes, Vector<float[]> corners) {
        if (isAreaEditing()) {
            RobotLog.info("GlobalRender", "updateAreaData isAreaEdit, return !");
            return;
        }

        List<AreaMap> items = selectItemList(navArea);
        resetItems(items);

        if (count > 0 && areaNos != null && corners != null && areaNos.size() == corners.size()) {
            for (int i = 0; i < areaNos.size(); i++) {
                int areaId = areaNos.get(i);
                int cleanType = cleanTypes.get(i);
                float[] pose = corners.get(i);
                RobotLog.info("GlobalRender", "updateAreaData -> pose : " + Arrays.toString(pose));
                glLock.lock();
                for (AreaMap item : items) {
                    if (item.getDragState() == -1) {
                        item.initFromServer(navArea, areaId, cleanType, pose, unitScale, currentPoint, outputPoint);
                        break;
                    }
                }
                glLock.unlock();
            }
        }
    }

    /**
     * Together with setEditable, controls whether drawItems refreshes item labels.
     */
    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }
}
