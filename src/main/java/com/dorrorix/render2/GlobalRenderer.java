/*
 * Draws a robot-map screen through OpenGL ES 2.0: an occupancy map, the robot marker, a target
 * arrow, a navigation marker, pools of editable area and room shapes, and labels for saved clean
 * rooms. All of it goes through one shared shader program. The GL thread calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame. Other callers change poses, shapes and the map between frames,
 * and renderLock keeps them from running during a frame. The integer mode picks which layers a
 * frame draws. Three coordinate spaces meet here: map units from the robot, GL units (map times
 * screenResolution/resolution), and screen pixels, linked through modelMatrix and a square
 * viewport. updateMap sets resolution, which every later conversion uses.
 */
package com.dorrorix.render2;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.dorrorix.R;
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
import com.dorrorix.v2.bean.HistoryItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 封装 GL 之意
 */

public class GlobalRenderer implements GLSurfaceView.Renderer {


    /**
     * Raw shader resources compiled into programId by initShaderLocations.
     */
    private static final int vertexShaderRes = R.raw.map_vertex;
    private static final int fragmentShaderRes = R.raw.map_fragment;

    /**
     * Static, so shared by every instance; written in onSurfaceChanged and read by all screen/GL
     * conversions below.
     */
    public static int screenWidth, screenHeight;  //屏幕的高和宽

    /**
     * Larger screen side; the viewport is a square of this size, so pixel conversions scale by it
     * and subtract the cropped half.
     */
    public static int maxScreenSize;
    private Context context;
    /**
     * Built only by resetMatrix from scale and the translations; copied to mvpMatrix each frame
     * and inverted by screenToGlPoint.
     */
    public float[] modelMatrix = new float[16];
    /**
     * Default restored by resetTransform; also passed to point, label and clean-room drawing.
     */
    private float scale = 1.6f;     //渲染的比例尺
    /**
     * Applied in resetMatrix after being multiplied by GlobalView.screenResolution.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    /**
     * Kept in the range -180..180 by rotateBy.
     */
    private float rotation = 0.0f;
    private PointF touchPoint = new PointF(0.0f, 0.0f);
    private GridMapLayer robotRenderer;     //地图渲染类
    private PointLayer2 gridRenderer;

    private PositionLayer mapLayerRenderer;     //机器人实时位置的渲染   机器人

    private ChargeSprite pathRenderer;         //目标点渲染   规划路径绿色箭头
    private PointLayer2 lineRenderer;       //主要针对点击在地图上渲染方块    中带一个灰色点
    private NavigationLayer navigationRenderer;
    private MapSprite robotMarkerRenderer;

    /**
     * Fixed pool of ten slots built in the constructor; a slot whose drag state is -1 is free and
     * is skipped by drawing and hit tests.
     */
    private List<AreaMap> roomCells;
    /**
     * Same ten-slot pool as roomCells, used for areas in every mode except 5.
     */
    private List<AreaMap> areaCells;    //点击生成的矩形框 黑色的框

    /**
     * Rebuilt by setCleanPlan; selection methods show at most one room at a time, and
     * getCleanType, setRoomName and the toggles act on the first visible one.
     */
    private List<RoomTexture> cleanRooms;  // 边缰地图


    /**
     * Ratio set by updateMap; a map value v becomes v * screenResolution / resolution in GL units,
     * and the reverse divides.
     */
    private float resolution = 0.05f;
    private int mode;
    /**
     * Holds 5 or 7 after a frame in those modes and 0 after modes 0, 1 or 4; other modes leave it
     * unchanged, so mode 6 still sees the last value.
     */
    private int pendingMode;         // 0 : 地图； 5，7：使用导航; 0,1,4 : 0
    private boolean showAreas = false;
    private boolean areaEdit = false;         //该状态 为滑动矩形框的开关
    /**
     * Grows in nextBlinkOffset while the view center stays still; clearCells resets it.
     */
    private float blinkOffset = 0;
    private boolean editable = false;
    /**
     * Set by onPressDetect and hitTestCell; updatePressedCell moves or resizes it.
     */
    private AreaMap selectedCell;
    /*
     * 记录机器人的定位 与 目标点，导航点
     */
    private float[] robotPose = new float[2];
    /**
     * Navigation and target poses are held in GL units, not map units.
     */
    private float[] navigationPose = new float[2];
    private float[] targetPose = new float[2];

    /**
     * Per-frame copy of modelMatrix sent to the shader uniform.
     */
    private float[] mvpMatrix = new float[16];
    //shader 中的属性
    private int aPositionLocation;
    private int aCoordinateLocation;
    private int aColorLocation;
    private int aPointSizeLocation;
    private int aMatrixLocation;
    private int programId;

    /**
     * View center in GL units from the previous nextBlinkOffset call.
     */
    private float[] lastCenter = new float[2];

    /**
     * Held by every frame and by most mutators, so shape, pose and map changes never land
     * mid-frame.
     */
    private ReentrantLock renderLock;

    private int pendingIndex;
    /**
     * 初始化
     */



    public GlobalRenderer(Context context) {

        this.context = context;

        // Uses the default scale of 1.6 and zero translation.
        resetMatrix();

        Log.i("GlobalRender", "GlobalRender: 初始化 ....");
        robotRenderer = new GridMapLayer(context);
        gridRenderer = new PointLayer2(context);
        lineRenderer = new PointLayer2(context);
        mapLayerRenderer = new PositionLayer(context);        //机器人实时位置渲染(机器人)
        pathRenderer = new ChargeSprite(context);   //扫地机路径的渲染(规划路径的绿色箭头)
        navigationRenderer = new NavigationLayer(context);  //点击为扫地机建导航点的渲染

        robotMarkerRenderer = new MapSprite(context);
        roomCells = new ArrayList<>();
        // Each slot is tagged with its index 0..9 through setState; onPressDetect logs that index.
        for (int i = 0; i < 10; i++) {
            AreaMap cell = new AreaMap(context);
            cell.setState(i);
            roomCells.add(cell);
        }
        areaCells = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            AreaMap cell = new AreaMap(context);
            cell.setState(i);
            areaCells.add(cell);
        }
        //边缰地图
        cleanRooms = new ArrayList<>();
        // The lock is created only here, after all layers exist.
        renderLock = new ReentrantLock();

        Log.i("GlobalRender", "GlobalRender: 初始化 ....");


    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i("GlobalRender", "onSurfaceCreated");
        // Shaders and textures are created under the lock, so no update touches a layer while it
        // is being set up.
        renderLock.lock();
        GLES20.glClearColor(0.8901961f, 0.8901961f, 0.9019608f, 1f);
        // Must run before any frame, because every draw call uses programId and the locations
        // found here.
        initShaderLocations();
        // lineRenderer loads its own program, which is why onDrawFrame binds programId again after
        // drawing points.
        lineRenderer.loadProgram();            //矩形区域的 渲染
        mapLayerRenderer.loadTexture();
        pathRenderer.loadTexture();
        navigationRenderer.loadTexture();
        robotMarkerRenderer.loadTexture();
        for (AreaMap cell : roomCells) {
            cell.showSprites();
        }
        for (AreaMap cell : areaCells) {
            cell.showSprites();
        }
        renderLock.unlock();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        RobotLog.info("CommonView", "CommonRenderer  onSurfaceChanged:  mWidth " + screenWidth + "   ,mHeight  " + screenHeight);
        // maxScreenSize is the longer side; for 1080x1920 it is 1920.
        if (screenWidth >= screenHeight) {
            maxScreenSize = screenWidth;
        } else {
            maxScreenSize = screenHeight;
        }

        RobotLog.info("GlobalRender", "onSurfaceChanged width : " + width + ", height : " + height);
        int x = 0;
        int y = 0;
        // The viewport becomes a centered square. With 1080x1920, x = (1080 - 1920) / 2 = -420 and
        // width becomes 1920, so the square runs from -420 to 1500 and its sides are cropped.
        if (width < height) {
            x = (width - height) / 2;
            width = height;
        } else {
            y = (height - width) / 2;
            height = width;
        }
        GLES20.glViewport(x, y, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Log.i("GlobalRender", "onDrawFrame: 正在绘制");
        // The whole frame runs under the lock; every mutator that takes the lock waits until the
        // frame is done.
        renderLock.lock();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);  //清除颜色缓冲区和深度缓冲区
        System.arraycopy(modelMatrix, 0, mvpMatrix, 0, mvpMatrix.length);  //modelMatrix 赋值给mvp
        GLES20.glUseProgram(programId);  //将顶点着色器，片段着色器，赋值给程序id，并设置为使用状态
        GLES20.glUniformMatrix4fv(aMatrixLocation, 1, false, mvpMatrix, 0);
        // The grid map is drawn first so the later layers sit on top of it.
        robotRenderer.draw(aPositionLocation, aCoordinateLocation);   //渲染地图的相关逻辑类


        /*
         * pendingMode 5 : 寻找可用房间
         * pendingMode 7 : 导航
         * pendingMode 0,1,4 : 清除操作，重置操作，地图中心
         */
        if (mode == 5 || mode == 7) {
            pendingMode = mode;
        } else if (mode == 1 || mode == 0 || mode == 4) {
            pendingMode = 0;
        }

        // These modes draw no clicked-point square.
        if (mode == 2
                || mode == 5                          //7和5到这儿停止向下执行
                || mode == 7
                || mode == 8
                || mode == 20
                || mode == 21
                || mode == 23
                || mode == 24
                || mode == 25
                || mode == 26
                || mode == 27
                || mode == 29) {
            //  排除这一部分不要渲染
         } else if (mode == 6) {
            // In mode 6 the points are hidden when the last recorded mode was 7 or 5.
            if (pendingMode != 7 && pendingMode != 5) {           //6 矩形画框 时不用显示此点
                lineRenderer.drawPoints(modelMatrix, aPositionLocation, aPointSizeLocation, scale);
            }
        }  else {
            /*
             * 点击地图上渲染方块
             */
            lineRenderer.drawPoints(modelMatrix, aPositionLocation, aPointSizeLocation, scale);  //基本都执行这个
        }


        // drawPoints may have left lineRenderer's program bound, so the shared program and matrix
        // are set again before the textured layers.
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(aMatrixLocation, 1, false, mvpMatrix, 0);

        pathRenderer.draw(aPositionLocation, aCoordinateLocation);  //用于render目标点的渲染   规划路径绿色箭头的渲染
        mapLayerRenderer.draw(aPositionLocation, aCoordinateLocation);  // 机器人实时位置的渲染   机器人

        drawLayers(); //再画上 区域，房间


        // Clean-room labels appear only in modes 23 to 27.
        if (mode == 23 || mode == 24 || mode == 25 || mode == 26 || mode == 27) {
            drawCleanRooms();
        }

        renderLock.unlock();
    }

    private void drawLayers() {

        // Area shapes are handed to drawCells in every mode, room shapes only in modes 5 and 6.
        drawCells(areaCells);
        if (mode == 5 || mode == 6) {
            drawCells(roomCells);
        }

        // The navigation marker appears in navigation mode 7 and rectangle mode 6.
        if (mode == 7 || mode == 6) {
            navigationRenderer.draw(aPositionLocation, aCoordinateLocation);  //导航  黄色标记点的渲染
        }

        // Labels are placed only when showAreas and editable are both true, for areas in modes 6
        // or 29 and for rooms in mode 5.
        if (showAreas && editable) {
            if (mode == 6 || mode == 29) {
                refreshCells(areaCells);
            }
            if (mode == 5) {
                refreshCells(roomCells);
            }
        }
    }


    private void drawCleanRooms() {
        // Each room gets the current scale before drawing, so its label follows zoom; the mode
        // decides how it renders.
        for (RoomTexture room : cleanRooms) {
            room.setScale(scale);
            room.draw(aPositionLocation, aCoordinateLocation, mode);

        }
    }


    private void drawCells(List<AreaMap> list){
        // Nothing is drawn while editing is off; free slots are skipped.
        if(editable){
            for(AreaMap cell : list){
                if(cell.getDragState() == -1) continue;
                cell.onTouchUp(aPositionLocation, aCoordinateLocation);  //含有形状的渲染，点与点的颜色变换
                cell.setRotation(aPositionLocation, aColorLocation, aPointSizeLocation, scale);
                // The extra drag and handle passes run only for the active cell, and only while
                // areaEdit is on.
                if(areaEdit && cell.isActive()){
                    cell.onTouchMove(aPositionLocation, aCoordinateLocation);    //拖动形状 表面的渲染
                    cell.rotateBy(aPositionLocation, aColorLocation, aPointSizeLocation, scale);
                    cell.onTouchDown(aPositionLocation, aCoordinateLocation); //动态画出的 蓝色形状或者白色黄点的渲染
                    cell.setCenter(aPositionLocation, aCoordinateLocation);
                }
            }
        }
    }

    private void refreshCells(List<AreaMap> list){
        for(AreaMap cell : list){
            if(cell.getDragState() == -1) continue;
            // The scale is set first because the label offset is computed from it.
            cell.setLabelScale(scale);
            cell.setLabelOffset(aPositionLocation, aCoordinateLocation);   //判断区域名到底生成在屏幕的什么位置
        }
    }


    /**
     * Returns one float array per used or still-initialized cell in the current list: areaId,
     * cleanType, point count, then that many x,y pairs converted back to map units. The count is 0
     * for a freed but initialized cell, 2 for shape type 2 and 4 otherwise. A four-point shape
     * therefore gives 3 + 8 = 11 floats.
     */
    public Vector<float[]> getCleanPathPoints() {

        Vector<float[]> allList = new Vector<float[]>();
        List<AreaMap> cells = getCellsForMode(mode);

        for(AreaMap cell : cells){
            if(cell.getDragState() != -1 || cell.isInitialized()){

                int shape = 0;
                if(cell.getDragState() == -1 && cell.isInitialized()){
                    shape = 0;
                }else if(cell.getShapeType() == 2){
                    shape = 2;

                }else{
                    shape = 4;
                }
                int size = (shape * 2 + 3);
                float[] tempF = new float[size];
                float[] p = cell.getPose();
                int k = 0;

                tempF[k++] = cell.getAreaId();
                tempF[k++] = (float) cell.getCleanType();


                tempF[k++] = shape;
                for (int i = 0, size2 = shape * 2; i < size2; i++, k++) {

                        // GL to map units, the inverse of the conversion in setRobotPose; for
                        // example, with resolution 0.05 a GL value of 20 becomes 1 /
                        // screenResolution.
                        tempF[k] = p[i] * resolution / GlobalView.screenResolution;

                }
                RobotLog.info("GlobalRender", "tempF : " + Arrays.toString(tempF));
                allList.add(tempF);
            }
        }
        return allList;
    }



    /**
     * Returns the field itself, so the caller sees later updates and its writes change this
     * renderer's target pose.
     */
    public float[] getTargetPose() {
        return targetPose;
    }

    public float[] getRobotPose() {
        return robotPose;
    }



    /**
     * Returns the room id held in the first visible room's mode, or 0 when none is visible.
     */
    public byte getCleanType() {
        for (RoomTexture room : cleanRooms) {
            if (room.isVisible()) {
                return room.getMode();
            }
        }

        return 0;
    }


    public float getScale() {
        return scale;
    }

    public float[] getNavigationPoints() {
        return navigationRenderer.getPosition();
    }

    public float[] getNavigationPose() {
        return navigationPose;
    }


    /**
     * Hidden under the lock so the change never happens mid-frame.
     */
    public void clearGrid() {
        renderLock.lock();
        lineRenderer.hide();
        renderLock.unlock();
    }

    public void clearNavigation() {
        renderLock.lock();
        navigationRenderer.hide();
        renderLock.unlock();
    }



    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Adding 360 keeps the % result non-negative for sums down to -360. For example, 170 + 30
     * gives 200, which becomes -160, and -170 - 30 gives 160.
     */
    public void rotateBy(float rotation) {
        this.rotation = (this.rotation + rotation + 360) % 360;
        if (this.rotation > 180) {
            this.rotation -= 360;
        }
    }


    public boolean onPressDetect(float x, float y) {

        // Room cells in mode 5, area cells otherwise.
        List<AreaMap> cells = getCellsForMode(mode);
        boolean isPressMap = false;

        // First pass: tapping inside the already active cell keeps it selected and clears its
        // corner id, so a later drag moves it rather than resizing it.
        for (AreaMap cell : cells) {
            if (cell.getDragState() != -1 && cell.isActive() && cell.containsPoint(x, y)) {
                cell.setEditCornerId(-1);
                selectedCell = cell;
                return true;
            }
        }


        // Second pass deactivates every used cell and reactivates only the first one hit; once a
        // hit is found, later cells are still deactivated but not tested.
        for (AreaMap cell : cells) {
            if (cell.getDragState() == -1) continue;  //如果这个矩形  未使用过，就跳过点击事件
            cell.setEditCornerId(-1);
            cell.setActive(false);

            if (isPressMap) continue;
            // In room mode, a room whose clean type is not 0 cannot be picked.
            if (mode == 5 && cell.getCleanType() != 0) continue;
            if (cell.containsPoint(x, y)) {   //判断点击点是否在 cell中,这样就可以只点击一次
                cell.setActive(true);
                selectedCell = cell;
                isPressMap = true;
            }

            RobotLog.info("GlobalRender", "detectPressPoint index : " + cell.getState()
                    + ", isPressPoint : " + isPressMap
                    + ", mIsEdit : " + cell.isActive());
        }
        return isPressMap;
    }


    /**
     * No-op until a press or corner hit has picked a cell; a corner id of 0 or more resizes, and
     * -1 (set by onPressDetect) moves.
     */
    public void updatePressedCell(float[] curPoint, float[] prePoint) {
        if (selectedCell == null) return;
        selectedCell.setLocked(true);
        if (selectedCell.getEditCornerId() >= 0) {
            selectedCell.resizeBy(curPoint, prePoint);
        } else {
            selectedCell.moveBy(curPoint, prePoint);
        }
    }


    public void clearPressState() {
        List<AreaMap> cells = getCellsForMode(mode);

        for (AreaMap cell : cells) {
            if (cell.getDragState() != -1) {  //如果这个矩形  未使用过，就跳过点击事件
                cell.setActive(false);
            }
        }
    }


    public boolean isAreaEdit() {
        return areaEdit;
    }


    public void updateCleanPlanSelect(List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> listClean) {

        renderLock.lock();
        RobotLog.info("GlobalRender", "updateCleanPlanSelect");
        // Unlocks before the early return so the GL thread is not blocked.
        if ((listClean == null)) {
            renderLock.unlock();
            return;
        }
        if (cleanRooms != null) {
            for (RoomTexture room : cleanRooms) {
                for (CleanPlanInfo.RoomCleanPlan.CleanRoomInfo cleanRoom : listClean) {
                    // Rooms are matched by room id stored in mode; selection is changed only in
                    // mode 27, and the inner loop stops at the first match.
                    if (room.getMode() == cleanRoom.getRoomId()) {
                        RobotLog.info("GlobalRender", "cleanRoom.getCleanType : " + (int) cleanRoom.getCleanType());
                        if (mode == 27) {
                            room.setSelected(cleanRoom.getCleanType() > 0);
                        }
                        break;
                    }
                }
            }
        }

        renderLock.unlock();
    }

    /**
     * Hides every room, asks the grid map which room id is under the pose, and shows the matching
     * room. Ids of 60 or more are reduced by 50 first, so 63 matches room 13; the adjusted id is
     * returned.
     */
    public int selectRoomId(float[] mRobotPose) {
        for (RoomTexture room : cleanRooms) {
            room.setVisible(false);
        }
        int id = robotRenderer.selectRoomId(mRobotPose);

        Log.i("GlobalRender", "selectRoomId: ---->>> id: " + id);

        if (id >= 60) {
            id -= 50;
        }
        for (RoomTexture room : cleanRooms) {
            Log.i("GlobalRender", "selectR-->>> id: " + (int) room.getMode());
            if (room.getMode() == id) {
                room.setVisible(true);
                break;
            }
        }
        return id;
    }

    /**
     * Hides every room, then shows the first whose hitTest returns non-null and returns that
     * value; null when nothing is hit.
     */
    public float[] selectRoomAt(float x, float y) {
        for (RoomTexture room : cleanRooms) {
            room.setVisible(false);
        }
        float[] hit = null;
        for (RoomTexture room : cleanRooms) {
            hit = room.hitTest(x, y);
            if (hit != null) {
                room.setVisible(true);
                break;
            }
        }
        return hit;
    }


    /**
     * Returns true, leaving the marker where it was, when the tap lands on or near a used area.
     * Otherwise it stores the GL pose and gives the navigation layer map coordinates with a fixed
     * heading of pi/2, then returns false.
     */
    public boolean coverNavigationPoint(float x, float y) {


        float[] point = this.screenToGlPoint(x, y);
        RobotLog.info("GlobalRender", "coverNavigationPoint===========: " + Arrays.toString(point));
            boolean isEdit = isPointInArea(point[0], point[1]);
            if (isEdit) {
                return true;
            }
            renderLock.lock();
            navigationPose[0] = point[0];
            navigationPose[1] = point[1];
            float[] temp = new float[3];
            temp[0] = point[0] * resolution / GlobalView.screenResolution;
            temp[1] = point[1] * resolution / GlobalView.screenResolution;
            temp[2] = (float) Math.PI / 2;
            navigationRenderer.setPosition(temp);
            renderLock.unlock();

            return false;

    }


    /**
     * Tests only area cells, treating pose entries 0 and 4 as the x bounds and 5 and 1 as the y
     * bounds, widened by a margin.
     */
    private boolean isPointInArea(float px, float py) {

        List<AreaMap> cells = areaCells;

        boolean isInArea = false;
        for (AreaMap cell : cells) {
            if (cell.getDragState() == -1) continue;
            // The margin is 0.2 map units converted to GL units; for example, at resolution 0.05
            // that is 4 * screenResolution.
            float space = 0.2f * GlobalView.screenResolution / resolution;
            float[] p = cell.getPose();
            if (px >= p[0] - space && px <= p[4] + space) {
                if (py <= p[1] + space && py >= p[5] - space) {
                    isInArea = true;
                    break;
                }
            }
        }

        return isInArea;
    }


    /**
     * 大掌点移动过后，地图更新
     */
    public void updateMap(int area, int mapType, float ox, float oy, float width, float height,
                          float rate, byte[] data) {

        renderLock.lock();
         // Uses the new rate here because the resolution field is updated only at the end.
         float resolution2 = GlobalView.screenResolution / rate;
        float[] vertexData = new float[8];
        // The four vertex pairs are (width,height), (width,oy), (ox,oy) and (ox,height): the
        // corners of the map rectangle in GL units.
        vertexData[0] = vertexData[2] = width * resolution2;
        vertexData[1] = vertexData[7] = height * resolution2;
        vertexData[3] = vertexData[5] = oy * resolution2;
        vertexData[4] = vertexData[6] = ox * resolution2;    //记录了地图中心点
        robotMarkerRenderer.updateQuad(vertexData);   //vertexData 地图四个点  的坐标
        // The grid map needs the current mode before it rebuilds the map.
        robotRenderer.setMode(mode);
        robotRenderer.updateGlobalMap(area, mapType, ox, oy, width, height, rate, data);
        gridRenderer.setResolution(rate);
        lineRenderer.setResolution(rate);  //移动过后重新记录缩放比
        lineRenderer.setWidth(width);     //updateMap() 操作态移动时，地图的一些重新记录
        lineRenderer.setHeight(height);   //滑动时移动了画布，新的画布的大小
        mapLayerRenderer.setResolution(rate);
        pathRenderer.setResolution(rate);
        navigationRenderer.setResolution(rate);
        // Every shape slot, used or free, gets the new rate so later shapes match the map.
        for (AreaMap cell : roomCells) {
            cell.setScale(rate);
        }
        for (AreaMap cell : areaCells) {
            cell.setScale(rate);
        }
        // Set last; every later map/GL conversion in this class uses this rate.
        resolution = rate;
        renderLock.unlock();

    }

    private void initShaderLocations() {

        // Needs a current GL context, so it is called only from onSurfaceCreated. Position,
        // coordinate and color are vertex attributes; point size and matrix are uniforms.
        programId = ShaderUtils.createProgram(context.getResources(), vertexShaderRes, fragmentShaderRes);

        aPositionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        aCoordinateLocation = GLES20.glGetAttribLocation(programId, "aCoordinate");
        aColorLocation = GLES20.glGetAttribLocation(programId, "aColor");
        aPointSizeLocation = GLES20.glGetUniformLocation(programId, "aPointSize");
        aMatrixLocation = GLES20.glGetUniformLocation(programId, "aMatrix");
    }


    public boolean isRobotReady() {
        return robotRenderer.hasData();
    }


    public void setRobotPose(float[] pose) {
        renderLock.lock();

        // A GL-unit copy is kept for shape placement, while the position layer gets the raw
        // map-unit pose.
        robotPose[0] =  pose[0] * GlobalView.screenResolution / resolution;
        robotPose[1] =   pose[1] * GlobalView.screenResolution / resolution;
        mapLayerRenderer.setPosition(pose);  //机器人实时位置的渲染


        renderLock.unlock();
    }


    /**
     * While true, setAreaData ignores incoming data, so server updates cannot overwrite a shape
     * being edited.
     */
    public void setAreaEdit(boolean areaEdit) {  //设置区域是否可编辑
        this.areaEdit = areaEdit;
    }



    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }



    public float[] getRobotMapData() {
        renderLock.lock();
        float[] temp = robotRenderer.getValidArea();
        renderLock.unlock();

        return temp;
    }

    public float[] getRobotMapInfo() {
        renderLock.lock();
        float[] temp = robotRenderer.getValidAreaCorners();
        renderLock.unlock();

        return temp;
    }

    /**
     * Converts a map point to pixels: map to GL units, then modelMatrix (column-major, z = 0, w =
     * 1), then from -1..1 onto the square viewport minus its cropped half. A result of 0 maps to
     * max/2 - (max - width)/2 = width/2, the screen center.
     */
    public float[] toViewPoint(float px, float py) {

        float x2 = px * GlobalView.screenResolution / resolution;
        float y2 = py * GlobalView.screenResolution / resolution;
        float[] temp = new float[16];
        System.arraycopy(modelMatrix, 0, temp, 0, 16);

        float in0 = x2 * temp[0] + y2 * temp[4] + 0 * temp[8] + 1 * temp[12];
        float in1 = x2 * temp[1] + y2 * temp[5] + 0 * temp[9] + 1 * temp[13];
        RobotLog.info("GlobalRender", "glPointToViewPoint -> coverX : " + in0 + ", coverY : " + in1);
        int max = maxScreenSize;

        return new float[]{(in0 + 1) * max / 2.0f - (max - screenWidth) / 2.0f
                , (1 - in1) * max / 2.0f - (max - screenHeight) / 2.0f};
    }


    /**
     * Flips the first visible room's enabled flag and returns the new value; returns true when no
     * room is visible.
     */
    public boolean toggleRoomCleaning() {
        for (RoomTexture room : cleanRooms) {
            if (room.isVisible()) {
                room.setEnabled(!room.isEnabled());
                return room.isEnabled();
            }
        }
        return true;
    }

    public void resetRoomSelection() {
        renderLock.lock();
        if(cleanRooms == null) return;
        // Deselects each room and also clears its highlight on the grid map.
        for (RoomTexture room : cleanRooms) {
            room.setSelected(false);
            robotRenderer.updateRoomHighlight(room.getMode(), false);
        }
        renderLock.unlock();
    }


    /**
     * Returns the new selection state, or false when no room is visible.
     */
    public boolean toggleSelectedRoom() {
        for (RoomTexture room : cleanRooms) {
            if (room.isVisible()) {
                room.setSelected(!room.isSelected());
                return room.isSelected();
            }
        }
        return false;
    }

    public void highlightRoom(int roomId, boolean highlight) {
        renderLock.lock();
        // Mode is passed first because the grid map's highlight depends on it.
        robotRenderer.setMode(mode);
        robotRenderer.updateRoomHighlight(roomId, highlight);
        renderLock.unlock();
    }

    /**
     * Frees every slot in the list and resets blinkOffset, so the next added shape starts at the
     * exact view center.
     */
    public void clearCells(List<AreaMap> cells) {
        renderLock.lock();
        for (AreaMap cell : cells) {
            cell.setDragState(-1);
            cell.setAreaId(-1);
            cell.setInitialized(false);
            cell.setInitialPose(null);
        }
        blinkOffset = 0;
        renderLock.unlock();
    }

    /**
     * Same selection and count rule as getCleanPathPoints, but packed into AreaByteInfo, and every
     * pose value is converted to map units whatever the count.
     */
    public List<AreaByteInfo> getAreaInfos() {
        List<AreaByteInfo> infos = new ArrayList<>();

        List<AreaMap> cells = getCellsForMode(mode);

        for (AreaMap cell : cells) {
            if (cell.getDragState() != -1 || cell.isInitialized()) {

                AreaByteInfo info = new AreaByteInfo();
                int count = 0;
                if (cell.getDragState() == -1 && cell.isInitialized()) {
                    count = 0;
                } else if (cell.getShapeType() == 2) {
                    count = 2;

                } else {
                    count = 4;
                }

                info.setId(cell.getAreaId());
                info.setType(cell.getCleanType());
                info.setCount(count);

                float[] p = info.getPoint();
                float[] temp = cell.getPose();
                int m = 0;
                for (int i = 0; i < temp.length; i++) {
                    p[m++] = temp[i] * resolution / GlobalView.screenResolution;
                }
                infos.add(info);
            }
        }

        return infos;
    }


    /**
     * Counts slots in use, never more than the pool size of ten.
     */
    public int countCells(boolean isArea) {
        int count = 0;
        List<AreaMap> cells;
        if(isArea){
            cells = areaCells;
        }else{
            cells = roomCells;
        }

        for(AreaMap cell : cells){
            if(cell.getDragState() != -1){
                count++;
            }
        }
        return count;
    }




    /**
     * Deactivates every used shape, then places a new one in the first free slot near the view
     * center, active and locked. If all ten slots are taken, nothing is added.
     */
    public void addArea(boolean isArea, int type) {
        RobotLog.info("GlobalRender", "addAreaRect -> mResolution : " + resolution + ", mRobotPose : " + Arrays.toString(robotPose));
        renderLock.lock();
        List<AreaMap> cells = getCells(isArea);
        for (AreaMap cell : cells) {
            if (cell.getDragState() != -1) {
                cell.setActive(false);
            }
        }

        RobotLog.debug("GlobalRender", "mTranslate : " + translateX + ", " + translateY);
        for (AreaMap area : cells) {
            if (area.getDragState() == -1) {
                area.initLocal(isArea, type, resolution, nextBlinkOffset(), robotPose, navigationPose, targetPose);

                area.setActive(true);
                area.setLocked(true);
                break;
            }
        }

        renderLock.unlock();
    }


    public void setShowAreas(boolean showAreas) {
        this.showAreas = showAreas;
    }

    /**
     * Replaces every shape in the chosen pool with the server's list. Entries are read only when
     * changeState > 0 and roomId and pose have equal sizes, and areaType must have at least as
     * many entries. Each entry fills the next free slot, so entries after the tenth are dropped.
     */
    public void setAreaData(boolean isArea, int changeState, Vector<Integer> roomId, Vector<Integer> areaType,
                            Vector<float[]> pose) {
        if (isAreaEdit()) {
            RobotLog.info("GlobalRender", "updateAreaData isAreaEdit, return !");
            return;
        }
        List<AreaMap> cells = getCells(isArea);
        // clearCells takes the lock itself, which is why this method locks per entry rather than
        // around the whole loop.
        clearCells(cells);
        if (changeState > 0 && roomId != null && pose != null && roomId.size() == pose.size()) {
            for (int i = 0; i < roomId.size(); i++) {
                int id = roomId.get(i);
                int type = areaType.get(i);
                float[] temp = pose.get(i);
                RobotLog.info("GlobalRender", "updateAreaData -> pose : " + Arrays.toString(temp));
                renderLock.lock();
                for (AreaMap area : cells) {
                    if (area.getDragState() == -1) {
                        area.initFromServer(isArea, id, type, temp, resolution, robotPose, targetPose);
                        break;
                    }
                }
                renderLock.unlock();
            }
        }
    }




    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    public void resetMatrix() {

        if (modelMatrix == null) {
            modelMatrix = new float[16];
        }
        // Scale then translate: translateM post-multiplies, so dividing by scale makes the net
        // shift exactly translateX * screenResolution after scaling.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1);
        Matrix.translateM(modelMatrix, 0, translateX * GlobalView.screenResolution / scale,
                translateY * GlobalView.screenResolution / scale, 0);
        int currentMode = mode;

    }

    public void resetTransform() {
        scale = 1.6f;
        translateX = 0.0f;
        translateY = 0.0f;
        resetMatrix();
    }

    /**
     * Same projection as toViewPoint but takes GL units directly, and truncates the pixel values
     * to int.
     */
    public int[] toScreenPoint(float px, float py) {
        float[] temp = new float[16];
        System.arraycopy(modelMatrix, 0, temp, 0, temp.length);

        float coverX = px * temp[0] + py * temp[4] + 0 * temp[8] + 1 * temp[12]; //得列数求出x
        float coverY = px * temp[1] + py * temp[5] + 0 * temp[9] + 1 * temp[13]; //得列数求出y
        float sx = (coverX + 1.0f) * maxScreenSize / 2.0f - (maxScreenSize - screenWidth) / 2.0f;
        float sy = (1.0f - coverY) * maxScreenSize / 2.0f - (maxScreenSize - screenHeight) / 2.0f;
        return new int[]{(int) sx, (int) sy};
    }


    /**
     * Renames only the first visible room.
     */
    public void setRoomName(String names) {
        for (RoomTexture room : cleanRooms) {
            if (room.isVisible()) {
                room.setNameText(names);
                break;
            }
        }
    }


    private List<AreaMap> getCells(boolean isArea) {

        return isArea ? areaCells : roomCells;
    }

    // 模式 5 使用房间矩形框，其余使用区域矩形框
    private List<AreaMap> getCellsForMode(int mode) {

        if (this.mode == 5) {
            return roomCells;
        }
        return areaCells;
    }





    public void setTranslateX(float x) {
        translateX = x;
    }

    public void setTranslateY(float y) {
        translateY = y;
    }

    public void setMapBeans(List<HistoryItemInfo> r) {
        renderLock.lock();
        renderLock.unlock();
    }

    public void setMapData(List<Byte> data, int height) {

        renderLock.lock();
        robotRenderer.updateGridMap(data, height);
        renderLock.unlock();
    }

    /**
     * Consults only the first active cell of shape type 1 and returns its vertical-edge drag
     * result; false when none.
     */
    public boolean checkCellHit(float[] data) {
        for(AreaMap cell : areaCells){
            if(cell.getDragState() == -1) continue;
            if(cell.isActive() && cell.getShapeType() == 1){
                return cell.dragVerticalEdge(data);
            }
        }
        return false;
    }

    /**
     * Same rule as checkCellHit, using the line drag.
     */
    public boolean isCellAt(float[] data){
        for(AreaMap cell : areaCells){
            if(cell.getDragState() == -1) continue;
            if(cell.isActive() && cell.getShapeType() == 1){
                return cell.dragLine(data);
            }
        }
        return false;
    }

    /**
     * Same rule as checkCellHit, using the horizontal-edge drag.
     */
    public boolean checkEdgeHit(float[] data){
        for(AreaMap cell : areaCells){
            if(cell.getDragState() == -1) continue;
            if(cell.isActive() && cell.getShapeType() == 1){
                return cell.dragHorizontalEdge(data);
            }
        }
        return false;
    }


    public void setRobotLocation(float[] points) {

        renderLock.lock();
        robotRenderer.updatePosition(points);

        renderLock.unlock();


    }


    /**
     * Rebuilds every clean-room label from the saved plan. Positions are converted with the
     * current resolution, so updateMap must already have set the rate, and the room id stored as
     * mode is what the selection methods match against.
     */
    public void setCleanPlan(List<CleanPlanInfo.CleanRoom> cleanRooms2) {  //点开已保存的之后生成的房间区域

        renderLock.lock();

        int count = cleanRooms2.size();

        cleanRooms.clear();

        for (int i = 0; i < count; i++) {
            RoomTexture room = new RoomTexture(context);
            room.setResolution(resolution);


            CleanPlanInfo.CleanRoom cleanRoom = cleanRooms2.get(i);
            String name = cleanRoom.getCleanName();
            float[] temp = new float[2];
            temp[0] = cleanRoom.getX() * GlobalView.screenResolution / resolution;
            temp[1] = cleanRoom.getY() * GlobalView.screenResolution / resolution;
            /*
             * 打印区域名字及其坐标
             */
            RobotLog.info("GlobalRender", "updateCleanPlan -> i : " + i + ", name : " + name
                    + ", point : " + Arrays.toString(temp));
            room.setMode(cleanRoom.getRoomId());
            room.setEnabled(cleanRoom.getEnable());
            room.setPoseAndName(temp, name);
            this.cleanRooms.add(room);

        }


        renderLock.unlock();


    }

    /**
     * The caller's array must hold at least three values; its third entry is overwritten with pi/2
     * before being passed on.
     */
    public void setTargetPose(float[] temp) {
        renderLock.lock();
        targetPose[0] = temp[0] * GlobalView.screenResolution / resolution;
        targetPose[1] = temp[1] * GlobalView.screenResolution / resolution;

        temp[2] = (float) Math.PI / 2;
        pathRenderer.updatePose(temp);

        renderLock.unlock();

    }


    // 屏幕中心未变化时逐次偏移新区域的位置，避免重叠
    private float[] nextBlinkOffset() {
        // Keeps new shapes from stacking exactly on top of each other. Repeated calls at an
        // unchanged center give offsets 0.05, 0.10, and so on; past 0.5 the offset wraps to 0, and
        // any change of center resets it. Centers are compared by exact float equality.
        float[] v = screenToGlPoint(screenWidth / 2, screenHeight / 2);
        if (v[0] == lastCenter[0]
                && v[1] == lastCenter[1]) {
            blinkOffset += 0.05f;
            if (blinkOffset > 0.5f) {
                blinkOffset = 0;
            }
        } else {
            blinkOffset = 0;
        }
        float[] temp = new float[2];
        temp[0] = v[0] + blinkOffset;
        temp[1] = v[1] + blinkOffset;
        lastCenter = v;
        return temp;
    }


    /**
     * Inverse of toScreenPoint: pixels go to -1..1 on the square viewport, then through the
     * inverted modelMatrix. The screen center (width/2, height/2) gives x = 0, y = 0 before
     * inversion.
     */
    public float[] screenToGlPoint(float px, float py) {
        int max = maxScreenSize;
        float x = (px + (max - screenWidth) / 2.0f) / (float) max * 2 - 1;
        float y = 1 - (py + (max - screenHeight) / 2.0f) / (float) max * 2;
        float[] temp = new float[16];
        Matrix.invertM(temp, 0, modelMatrix, 0);
        float ox = x * temp[0] + y * temp[4] + 0 * temp[8] + 1 * temp[12];
        float oy = x * temp[1] + y * temp[5] + 0 * temp[9] + 1 * temp[13];
        return new float[]{ox, oy};
    }

    /**
     * Same computation as screenToGlPoint.
     */
    public float[] viewToGlPoint(float px, float py) {
        int max = maxScreenSize;
        float x = (px + (max - screenWidth) / 2.0f) / (float) max * 2 - 1;
        float y = 1 - (py + (max - screenHeight) / 2.0f) / (float) max * 2;
        float[] temp = new float[16];
        Matrix.invertM(temp, 0, modelMatrix, 0);
        float ox = x * temp[0] + y * temp[4] + 0 * temp[8] + 1 * temp[12];
        float oy = x * temp[1] + y * temp[5] + 0 * temp[9] + 1 * temp[13];
        return new float[]{ox, oy};
    }

    /**
     * Screen pixels to map units, through GL units.
     */
    public float[] screenToMapPoint(float px, float py) {
        float[] point = screenToGlPoint(px, py);
        return new float[]{point[0] * resolution / GlobalView.screenResolution,
                point[1] * resolution / GlobalView.screenResolution};
    }



    public void setUnused(boolean unused) {
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Frees only the room pool; area shapes stay.
     */
    public void resetCells() {
        clearCells(roomCells);
    }

    /**
     * The first used cell with a corner under the point becomes the selected, locked cell; returns
     * that corner index, or -1 when no corner is hit.
     */
    public int hitTestCell(float x, float y) {
        List<AreaMap> cells = getCellsForMode(mode);
        for(AreaMap cell : cells){
            if(cell.getDragState() == -1) continue;
            int hit = cell.hitTestCorner(x, y);
            if(hit >= 0){
                selectedCell = cell;
                selectedCell.setLocked(true);
                return hit;
            }
        }
        return -1;
    }

    public void updateNavigationPoint(float[] points) {
        renderLock.lock();

        // Stored in GL units, while the layer receives map units; the caller's third entry is
        // overwritten with pi/2.
        navigationPose[0] = points[0] * GlobalView.screenResolution / resolution;
        navigationPose[1] = points[1] * GlobalView.screenResolution / resolution;

        points[2] = (float) Math.PI / 2;
        navigationRenderer.setPosition(points);
        RobotLog.info("GlobalRender", "updateNavigationPoint -> pose : " + Arrays.toString(points));
        renderLock.unlock();


    }


    /**
     * Releases the textures of the map, robot and target layers and hides every shape's sprites.
     */
    public void release() {
        if (robotRenderer != null) {
            robotRenderer.releaseTextures();
        }

        if (mapLayerRenderer != null) {
            mapLayerRenderer.releaseTextures();
        }

        if (pathRenderer != null) {
            pathRenderer.releaseTextures();
        }

        if (roomCells != null) {
            for (AreaMap area : roomCells) {
                if (area != null) {
                    area.hideSprites();
                }
            }
        }

        if (areaCells != null) {
            for (AreaMap area : areaCells) {
                if (area != null) {
                    area.hideSprites();
                }
            }
        }
    }

}
