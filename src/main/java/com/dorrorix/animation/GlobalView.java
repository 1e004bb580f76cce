/*
 * Shows a robot map in an OpenGL surface through GlobalRenderer and turns touch input into map
 * actions. A one-finger drag pans the map, two fingers pinch-zoom and rotate it, and releases
 * select rooms or edit areas depending on cleanMode and isEdit. Robot, charger, area and
 * clean-plan data from the caller are converted into float arrays or lists and handed to the
 * renderer. The render mode is when-dirty, so most setters end with requestRender. cleanMode and
 * isEdit are set through setCleanModeAndEdit or setCleanMode and decide which branch each touch
 * event takes. Listeners are notified when a release hits a pose or a room.
 */
package com.dorrorix.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.dorrorix.render2.GlobalRenderer;
import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.AreaByteInfo;
import com.dorrorix.v2.bean.AreaListInfo;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.HistoryItemInfo;
import com.dorrorix.v2.bean.MapHeadInfo;
import com.dorrorix.v2.bean.PositionInfo;
import com.dorrorix.v2.bean.RobotChargeInfo;
import com.dorrorix.v2.bean.RobotPoseInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class GlobalView extends GLSurfaceView implements SurfaceHolder.Callback {
    /**
     * Set in the constructor as (1 / xdpi) * 1.8, for example xdpi 360 gives 0.005. It is static,
     * so the last constructed view sets it for all, and reLocation divides by it to turn map
     * offsets into pixels.
     */
    public static float screenResolution;
    /**
     * Set to true on each two-finger move step in onTouchEvent.
     */
    public static boolean isZooming;
    /**
     * Pixel offsets computed by reLocation; they are negated before being passed to animateToPose.
     */
    float offsetX;
    float offsetY;
    /**
     * Gesture state: 0 idle, 1 after ACTION_DOWN (one-finger drag), 2 after a second pointer goes
     * down (pinch); ACTION_MOVE acts only on 1 or 2.
     */
    public int eventMode = 0;
    private boolean roomEnableEdit;
    GlobalRenderer renderer;
    /**
     * Event timestamps used to detect taps under 300 ms in mode 7; both return to 0 after every
     * ACTION_UP, and touchDownTime is also zeroed during a pinch.
     */
    private long touchDownTime = 0;
    private long touchUpTime = 0;
    private boolean isEdit = false;
    /**
     * Starting zoom; reLocation overwrites it with a fit value clamped to 0.5..5.5.
     */
    float zoom = 1.6f;
    /**
     * Previous one-finger position; each move step measures its delta from here and then moves it
     * to the current point.
     */
    private PointF lastTouchPoint;
    private PointF currentTouchPoint;
    /**
     * Pinch reference points, moved to the current points after every move step, so zoom and
     * rotation are applied as small increments rather than from the gesture start.
     */
    private PointF firstPointerStart, secondPointerStart;
    private PointF firstPointerNow, secondPointerNow;
    private PointF firstPointerDown, secondPointerDown; //记录第一次的两指触点信息
    private SpotDetectListener spotDetectListener;
    private RobotPoseDetectListener robotPoseDetectListener;
    private ChargeBaseDetectListener chargeBaseDetectListener;
    private MapDataParseListener mapDataParseListener;
    private DeleteVWallRectListener deleteVWallRectListener;
    private RoomListener roomListener;
    /**
     * updateCleanPlan only looks for a matching room plan when this is above 0.
     */
    private int currentCleanPlanId;

    //用于地图绘画，记录当前 cleanMode
    private int cleanMode;


    /**
     * Notified on a short tap in mode 7 that covers the navigation point, and in mode 6 area
     * editing when the navigation pose lies on a cell.
     */
    public interface SpotDetectListener {
        void onDetected();
    }

    /**
     * Notified on release in mode 6 area editing when the robot pose hits an edited cell.
     */
    public interface RobotPoseDetectListener {
        void onDetected();
    }

    /**
     * Notified on release in mode 6 area editing when the charge pose set by updateChargePosition
     * hits an area edge.
     */
    public interface ChargeBaseDetectListener {
        void onDetected();
    }

    /**
     * Declares no methods; the view only stores it and clears it in destroyView.
     */
    public interface DeleteVWallRectListener {
    }

    /**
     * onRoomSelected fires in modes 27, 23 and 24; onRoomEdgeSelected fires in mode 25 with a
     * screen point and edge type 0 or 1.
     */
    public interface RoomListener {
        void onRoomSelected(byte roomId, boolean roomState);

        void onRoomEdgeSelected(int[] pixels, byte roomId, int edgeType);
    }

    /**
     * Sets up an OpenGL ES 2 surface with 8-bit RGBA, a 16-bit depth buffer and no stencil, placed
     * above other surfaces. The EGL settings must be made before setRenderer, and setRenderMode
     * only after it, because GLSurfaceView rejects the calls in any other order.
     */
    public GlobalView(Context context) {
        super(context);
        Log.i("Robot/GlobalView", "GlobalView: 初始化 ....");
        setBackgroundColor(Color.rgb(0xe3, 0xe3, 0xe6));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dots per inch into a scale factor; a higher xdpi gives a smaller
        // screenResolution and therefore larger offsets in reLocation.
        screenResolution = (1.0f / dm.xdpi) * 1.8f;
        RobotLog.info("CommonView", "dm.xdpi : " + dm.xdpi + ", mScreenResolution : " + screenResolution);
        lastTouchPoint = new PointF(0, 0);
        currentTouchPoint = new PointF(0, 0);
        firstPointerStart = new PointF(0, 0);
        secondPointerStart = new PointF(0, 0);
        firstPointerNow = new PointF(0, 0);
        secondPointerNow = new PointF(0, 0);
        firstPointerDown = new PointF(0, 0);
        secondPointerDown = new PointF(0, 0);
        mapMd5 = "";
        areaMd5 = "";
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        renderer = new GlobalRenderer(context);
        setRenderer(renderer);
        // Area display starts hidden; loadMap turns it on once the renderer reports the robot
        // ready.
        setShowArea(false);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        renderer.resetTransform();
        Log.i("Robot/GlobalView", "GlobalView: 初始化 .... 完成");
    }

    /**
     * Fallback hit test in GL coordinates, used on ACTION_DOWN when hitTestCell finds no cell.
     */
    private boolean isInCircleArea(float oglX, float oglY) {
        return renderer.onPressDetect(oglX, oglY);
    }

    /**
     * The first renderer call gets {x, y, angle}. The same array then has its third slot replaced
     * by the heading and goes to setRobotLocation. Nothing is redrawn here; updateRobotPose adds
     * the redraw.
     */
    public void updateRobotPosition(RobotPoseInfo robotPoseInfo) {
        RobotLog.info("Robot/GlobalView", "updateRobotPosition -> RobotPoseInfo : " + robotPoseInfo);
        float[] robotCoordinates = {robotPoseInfo.getX(), robotPoseInfo.getY(), robotPoseInfo.getAngle()};
        renderer.setRobotPose(robotCoordinates);
        robotCoordinates[2] = robotPoseInfo.getHeading();
        renderer.setRobotLocation(robotCoordinates);
    }


    public void refreshMap() {
        renderer.resetMatrix();
        this.requestRender();
    }

    public boolean isAreaShown() {
        return renderer.isRobotReady();
    }

    /**
     * Picks a zoom that fits the pose's size values to a 0.618 share of the screen, then animates
     * so the pose point is centred. Any exception is logged and the view is left as it was.
     */
    public void reLocation() {
        try {
            RobotLog.info("Robot/GlobalView", "reLocation start");
            float[] pose = renderer.getRobotMapData();
            if (pose == null) {
                // With no data, the zoom keeps its current value and both offsets become 0, so the
                // view animates back to the origin.
                pose = new float[]{0, 0, 0, 0};
            } else {
                RobotLog.info("Robot/GlobalView", "reLocation -> pose : " + Arrays.toString(pose));
                // Screen span relative to maxScreenSize times 0.618, with 0 when maxScreenSize is
                // 0. Example: screenWidth 1200, maxScreenSize 2400 gives 2400 / 2400 * 0.618 =
                // 0.618; pose[2] = 0.309 then gives zoomX 2.0.
                float xPx = GlobalRenderer.maxScreenSize * 0.618f == 0 ? 0 : (GlobalRenderer.screenWidth * 2) / GlobalRenderer.maxScreenSize * 0.618f;
                float yPx = GlobalRenderer.maxScreenSize * 0.618f == 0 ? 0 : (GlobalRenderer.screenHeight * 2) / GlobalRenderer.maxScreenSize * 0.618f;
                float zoomX = pose[2] == 0 ? 1.0f : xPx / pose[2];
                float zoomY = pose[3] == 0 ? 1.0f : yPx / pose[3];
                // The larger ratio wins. Example: zoomX 2.0 and zoomY 1.0 give zoom 2.0, which is
                // then clamped to 0.5..5.5.
                if (zoomX > zoomY) {
                    zoom = zoomX;
                } else {
                    zoom = zoomY;
                }
                if (zoom > 5.5f) {
                    zoom = 5.5f;
                }
                if (zoom < 0.5f) {
                    zoom = 0.5f;
                }
            }
            // Example: pose[0] 0.5, zoom 2 and screenResolution 0.005 give offsetX 200.
            offsetX = pose[0] * zoom / screenResolution;
            offsetY = pose[1] * zoom / screenResolution;
            animateToPose(-offsetX, -offsetY, zoom);
        } catch (Exception e) {
            Log.e("Robot/GlobalView", "reLocation: Exception  --->>> " + e);
        }
    }

    /**
     * 清除所有区域显示
     */
    public void clearAreas() {
        renderer.resetCells();
        this.requestRender();
    }

    public List<AreaByteInfo> getAreaByteInfo() {
        return renderer.getAreaInfos();
    }

    /**
     * Clears the renderer's press state and schedules a redraw before returning the clean path
     * points.
     */
    public Vector<float[]> getAreaData() {
        renderer.clearPressState();
        this.requestRender();
        return renderer.getCleanPathPoints();
    }

    public int getCleanMode() {
        return cleanMode;
    }


    public int getEventMode() {
        return eventMode;
    }

    public boolean getIsEdit() {
        return isEdit;
    }

    public float[] getSettingNavigationPose() {
        return renderer.getNavigationPoints();
    }

    /**
     * 清除当前地图
     */
    public void resetMap() {
        RobotLog.info("Robot/GlobalView", "resetMap");
        renderer.clearGrid();
        mapMd5 = "";
        areaMd5 = "";
        this.requestRender();
    }

    public void finishEditing() {
        renderer.clearPressState();
    }

    /**
     * Multiplies the current scale by the square root of the finger-distance ratio. Doubling the
     * spread multiplies the scale by about 1.414, which damps pinch speed. The result is clamped
     * to 0.5..5.5.
     */
    protected void adjustZoom() {
        float oldD = pointDistance(firstPointerStart, secondPointerStart);
        float nowD = pointDistance(firstPointerNow, secondPointerNow);
        float ratio = nowD / oldD;
        float newZoom = renderer.getScale() * (float) (Math.sqrt(ratio));
        // A zero result, from fingers meeting at one point, is not applied.
        if (0.0f != newZoom) {
            renderer.setScale(newZoom);
        }
        if (renderer.getScale() > 5.5f) {
            renderer.setScale(5.5f);
        }
        if (renderer.getScale() < 0.5f) {
            renderer.setScale(0.5f);
        }
    }

    /**
     * Checks a screen point against the navigation point and redraws; used for short taps in mode
     * 7.
     */
    protected boolean isPointInRoom(float screenX, float screenY) {
        boolean state = renderer.coverNavigationPoint(screenX, screenY);
        this.requestRender();
        return state;
    }


    /**
     * Cleared to "" together in the constructor, resetMap and clearMd5.
     */
    private String mapMd5, areaMd5;

    /**
     * Hands the header's size, bounds, resolution and cell bytes to the renderer. Area display is
     * only switched on here, never off, and no redraw is requested.
     */
    public void loadMap(MapHeadInfo mapHeadInfo) {
        int width = mapHeadInfo.getSizeX();
        int height = mapHeadInfo.getSizeY();
        float maxX = mapHeadInfo.getMaxX();
        float maxY = mapHeadInfo.getMaxY();
        float minX = mapHeadInfo.getMinX();
        float minY = mapHeadInfo.getMinY();
        float resolution = mapHeadInfo.getResolution();
        byte[] arrayMap = mapHeadInfo.getMap();
        renderer.updateMap(width, height, maxX, maxY, minX, minY, resolution, arrayMap);
        if (isAreaShown()) {
            this.setShowArea(true);
        }
    }

    /**
     * Pans by a third of the finger delta. Y is subtracted because screen y grows downward. A step
     * that would push the map's screen box past the view, keeping a 5% margin of the box size, is
     * dropped whole rather than shortened.
     */
    protected void moveMap(float deltaX, float deltaY) {
        float[] mapInfo = renderer.getRobotMapInfo();
        // Without map info the box collapses to screen points for (0, 0).
        if (mapInfo == null) {
            mapInfo = new float[]{0, 0, 0, 0};
        }
        int[] screenPoint1 = renderer.toScreenPoint(mapInfo[0], mapInfo[1]);
        int[] screenPoint2 = renderer.toScreenPoint(mapInfo[2], mapInfo[3]);
        float translateX = renderer.getTranslateX();
        float translateY = renderer.getTranslateY();
        int mapRight = GlobalRenderer.screenWidth;
        int mapTop = GlobalRenderer.screenHeight;
        // Example: a 30 px finger move gives a 10 px step. With the map spanning x 100..900 on
        // screen the margin is 40, so a leftward step is refused past 860 px, and a rightward step
        // on a 1080 px screen past (1080 - 100) - 40 = 940 px.
        float stepX = deltaX / 3.0f;
        float newTranslateX = translateX + stepX;
        float stepY = deltaY / 3.0f;
        float newTranslateY = translateY - stepY;
        // 拖动不超出地图边界（保留 5% 余量）
        if (stepX < 0.0f && Math.abs(stepX) > screenPoint2[0] - (screenPoint2[0] - screenPoint1[0]) * 0.05) {
            return;
        }
        if (stepX > 0.0f && Math.abs(stepX) > (mapRight - screenPoint1[0]) - (screenPoint2[0] - screenPoint1[0]) * 0.05) {
            return;
        }
        if (stepY < 0.0f && Math.abs(-stepY) > screenPoint2[1] - (screenPoint2[1] - screenPoint1[1]) * 0.05) {
            return;
        }
        if (stepY > 0.0f && Math.abs(-stepY) > (mapTop - screenPoint1[1]) - (screenPoint2[1] - screenPoint1[1]) * 0.05) {
            return;
        }
        renderer.setTranslateX(newTranslateX);
        renderer.setTranslateY(newTranslateY);
    }

    /**
     * Drops the spot, robot-pose, map-parse, wall and room listeners, then releases the renderer;
     * skipped entirely when there is no renderer.
     */
    public void destroyView() {
        RobotLog.info("Robot/GlobalView", "onDestroy  view 销毁了");
        if (renderer != null) {
            setMapDataParseListener(null);
            setRobotPoseDetectListener(null);
            setSpotDetectListener(null);
            setDeleteVWallRectListener(null);
            setRoomListener(null);
            renderer.release();
        }
    }

    public float[] toMapCoords(float screenX, float screenY) {
        return renderer.screenToMapPoint(screenX, screenY);
    }

    public float[] toScreenCoords(float mapX, float yMap) {
        return renderer.toViewPoint(mapX, yMap);
    }

    public void clearMd5() {
        RobotLog.info("Robot/GlobalView", "clearMd5");
        mapMd5 = "";
        areaMd5 = "";
    }

    /**
     * ACTION_DOWN records the start and, in area-edit modes, decides whether the gesture edits an
     * area or pans. ACTION_MOVE edits cells, pans or pinches by eventMode. ACTION_UP runs the tap
     * and room-selection actions for the current cleanMode. Every event ends with a matrix reset
     * and a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer-index bits, so ACTION_POINTER_2_DOWN matches the pointer
        // with index 1 going down. Pointer-up events for other indices reach default, which also
        // sets eventMode 0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventMode = 1;
                lastTouchPoint.set(event.getX(), event.getY());
                touchDownTime = event.getEventTime();
                RobotLog.info("Robot/GlobalView", "onTouchEvent  mCleanMode : " + cleanMode + " ， mIsEdit : " + isEdit);
                float[] glCoords = renderer.viewToGlPoint(event.getX(), event.getY());
                if (isEdit) {
                    if (event.getPointerCount() == 1) {
                        // In modes 5, 6 and 29 a touch on a cell or on the pressed region turns
                        // area editing on; any other touch turns it off, so the following drag
                        // pans the map instead.
                        if (cleanMode == 6 ||
                                cleanMode == 5 ||
                                cleanMode == 29) {
                            int inInCircle = renderer.hitTestCell(glCoords[0], glCoords[1]);
                            RobotLog.info("Robot/GlobalView", "onTouchEvent inInCircle : " + inInCircle);
                            if (inInCircle > -1) {
                                renderer.setAreaEdit(true);
                            } else {
                                if (isInCircleArea(glCoords[0], glCoords[1])) {
                                    renderer.setAreaEdit(true);
                                } else {
                                    renderer.setAreaEdit(false);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchUpTime = event.getEventTime();
                // In mode 7 only a single-finger tap under 300 ms that covers the navigation point
                // notifies the spot listener.
                if (cleanMode == 7 && isEdit) {
                    if ((touchUpTime - touchDownTime) < 300 && event.getPointerCount() == 1) {
                        if (isPointInRoom(event.getX(), event.getY())) {
                            if (null != spotDetectListener) {
                                spotDetectListener.onDetected();
                            }
                        }
                    }
                } else {
                    // Each of the three poses is tested on its own, so a single release can notify
                    // more than one listener.
                    if (cleanMode == 6 && isEdit && renderer.isAreaEdit()) {
                        if (renderer.checkCellHit(renderer.getRobotPose())) {
                            if (null != robotPoseDetectListener) {
                                robotPoseDetectListener.onDetected();
                            }
                        }
                        if (renderer.isCellAt(renderer.getNavigationPose())) {
                            if (null != spotDetectListener) {
                                spotDetectListener.onDetected();
                            }
                        }
                        if (renderer.checkEdgeHit(renderer.getTargetPose())) {
                            if (null != chargeBaseDetectListener) {
                                chargeBaseDetectListener.onDetected();
                            }
                        }
                    } else if (cleanMode == 25) {
                        float[] mapCoords = renderer.viewToGlPoint(event.getX(), event.getY());
                        float[] roomData = renderer.selectRoomAt(mapCoords[0], mapCoords[1]);
                        if (roomData != null) {
                            RobotLog.info("Robot/GlobalView", "isInRoom : " + Arrays.toString(roomData));
                            int[] roomXY = renderer.toScreenPoint(roomData[2], roomData[3]);
                            byte roomId = renderer.getCleanType();
                            if (null != roomListener) {
                                if (roomXY[1] <= GlobalRenderer.screenHeight / 2) {
                                    roomListener.onRoomEdgeSelected(roomXY, roomId, 0);
                                } else {
                                    roomXY = renderer.toScreenPoint(roomData[0], roomData[1]);
                                    roomListener.onRoomEdgeSelected(roomXY, roomId, 1);
                                }
                            }
                        }
                    } else if (cleanMode == 27) {
                        float[] mapCoords = renderer.viewToGlPoint(event.getX(), event.getY());
                        float[] roomData = renderer.selectRoomAt(mapCoords[0], mapCoords[1]);
                        if (roomData != null) {
                            boolean roomState = renderer.toggleSelectedRoom();
                            byte roomId = renderer.getCleanType();
                            Log.i("Robot/GlobalView", "onTouchEvent: --->>> roomId: " + roomId);
                            if (null != roomListener) {
                                roomListener.onRoomSelected(roomId, roomState);
                                renderer.setMode(cleanMode);
                                renderer.highlightRoom(roomId, roomState);
                            }
                        }
                    } else {
                        // Modes 23 and 24 hit-test by room id; ids below 10 are ignored.
                        if (cleanMode == 23 || cleanMode == 24) {
                            float[] mapCoords = renderer.viewToGlPoint(event.getX(), event.getY());
                            int id = renderer.selectRoomId(mapCoords);
                            Log.i("Robot/GlobalView", "onTouchEvent: --->>> id: " + id);
                            if (id >= 10) {
                                boolean roomState = renderer.toggleSelectedRoom();
                                byte roomId = renderer.getCleanType();
                                if (null != roomListener) {
                                    roomListener.onRoomSelected(roomId, roomState);
                                    renderer.setMode(cleanMode);
                                    renderer.highlightRoom(roomId, roomState);
                                }
                            }
                        } else if (cleanMode < 20 && roomEnableEdit) {
                            float[] mapCoords = renderer.viewToGlPoint(event.getX(), event.getY());
                            float[] roomData = renderer.selectRoomAt(mapCoords[0], mapCoords[1]);
                            if (roomData != null) {
                                renderer.toggleRoomCleaning();
                                renderer.getCleanType();
                            }
                        }
                    }
                }
                // Cleared after every release, so the next gesture starts from idle.
                touchDownTime = 0;
                touchUpTime = 0;
                eventMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Single-finger move: in area-edit modes the cells between the previous and
                // current GL points are updated; otherwise the map pans.
                if (eventMode == 1) {
                    if (event.getPointerCount() == 1) {
                        currentTouchPoint.set(event.getX(), event.getY());
                        if ((cleanMode == 5 ||
                                cleanMode == 6 ||
                                cleanMode == 29) && isEdit && renderer.isAreaEdit()) {

                            float[] v1 = renderer.viewToGlPoint(lastTouchPoint.x, lastTouchPoint.y);
                            float[] v2 = renderer.viewToGlPoint(currentTouchPoint.x, currentTouchPoint.y);
                            renderer.updatePressedCell(v1, v2);
                        } else {
                            moveMap(currentTouchPoint.x - lastTouchPoint.x, currentTouchPoint.y - lastTouchPoint.y);
                        }
                        lastTouchPoint.set(currentTouchPoint.x, currentTouchPoint.y);
                    }
                } else if (eventMode == 2) {
                    // Pinch step: zoom first, then rotate by the change in finger angle. Example:
                    // a finger line turning from 0 to 10 degrees gives rotateBy(-10).
                    if (event.getPointerCount() == 2) {
                        touchDownTime = 0;
                        firstPointerNow.set(event.getX(0), event.getY(0));
                        secondPointerNow.set(event.getX(1), event.getY(1));
                        adjustZoom();
                        float arc1 = angleBetween(firstPointerStart, secondPointerStart);
                        float arc2 = angleBetween(firstPointerNow, secondPointerNow);
                        renderer.rotateBy(arc1 - arc2);
                        firstPointerStart.set(firstPointerNow.x, firstPointerNow.y);
                        secondPointerStart.set(secondPointerNow.x, secondPointerNow.y);
                        isZooming = true;
                    }
                }
                break;
            // Both the per-step start points and the gesture-down points are taken from the two
            // pointers.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                eventMode = 2;
                firstPointerStart.set(event.getX(0), event.getY(0));
                secondPointerStart.set(event.getX(1), event.getY(1));
                firstPointerDown.set(event.getX(0), event.getY(0));
                secondPointerDown.set(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
            default:
                eventMode = 0;
                break;
        }
        // Every event is consumed, which keeps the following move and up events coming to this
        // view.
        renderer.resetMatrix();
        this.requestRender();
        return true;
    }

    /**
     * 相邻两点距离,勾股定理。
     */
    protected float pointDistance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Same as updateRobotPosition, plus a redraw.
     */
    public void updateRobotPose(RobotPoseInfo robotPoseInfo) {
        updateRobotPosition(robotPoseInfo);
        this.requestRender();
    }

    /**
     * Copies the bytes into a direct buffer in native byte order and rewinds it to position 0 so
     * RobotChargeInfo reads from the first byte. A null array throws at bytes.length.
     */
    public void updateChargeBaseFromBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        buffer.put(bytes).position(0);
        RobotChargeInfo chargeInfo = new RobotChargeInfo(buffer);
        updateChargePosition(chargeInfo);
        this.requestRender();
    }

    /**
     * Null input is ignored. Only the caller updateChargeBaseFromBytes redraws afterwards.
     */
    public void updateChargePosition(RobotChargeInfo robotChargeInfo) {
        RobotLog.info("Robot/GlobalView", "updateChargePosition -> RobotChargeInfo : " + robotChargeInfo);
        if (robotChargeInfo == null) {
            return;
        }
        float[] chargeCoordinates = {robotChargeInfo.getX(), robotChargeInfo.getY(), robotChargeInfo.getAngle()};
        renderer.setTargetPose(chargeCoordinates);
    }

    /**
     * No redraw is requested here.
     */
    public void setVirtualWalls(List<HistoryItemInfo> walls) {
        renderer.setMapBeans(walls);
    }

    /**
     * Only x and y are set; the third slot of the pose stays 0.
     */
    public void updateStartPose(PositionInfo startPoseInfo) {
        float[] slamPose = new float[3];
        slamPose[0] = startPoseInfo.getX();
        slamPose[1] = startPoseInfo.getY();
        renderer.updateNavigationPoint(slamPose);
        this.requestRender();
    }

    /**
     * Gives the room list to the renderer. When a plan id is set, it looks for the room plan with
     * that id. It collects rooms whose clean type is 1, pushes them as the plan's enabled rooms
     * and copies each clean type back into the room list. In mode 21, or in mode 27 when no new
     * plan is being added, it also loads that plan's wall list as areas. The search stops at the
     * first matching plan.
     */
    public void updateCleanPlan(CleanPlanInfo cleanPlanInfo, boolean add_new_plan) {
        List<CleanPlanInfo.CleanRoom> roomList = cleanPlanInfo.getCleanRoomList();
        RobotLog.info("Robot/GlobalView", "updateCleanPlan :  ,mPlanId= " + currentCleanPlanId + " ,roomList = " + roomList + " , add_new_plan :" + add_new_plan);
        if (roomList == null) {
            return;
        }
        renderer.setCleanPlan(roomList);
        if (currentCleanPlanId > 0) {
            if (cleanPlanInfo == null) {
                return;
            }
            List<CleanPlanInfo.RoomCleanPlan> roomCleanPlans = cleanPlanInfo.getRoomCleanPlanList();
            if (roomCleanPlans != null) {
                if (roomCleanPlans.isEmpty()) {
                    return;
                }
                List<Byte> enableRoomList = new ArrayList<>();
                for (CleanPlanInfo.RoomCleanPlan roomCleanPlanInfo : roomCleanPlans) {
                    if (currentCleanPlanId == roomCleanPlanInfo.getRoomCleanPlanId()) {
                        List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> cleanRoomInfo = roomCleanPlanInfo.getCleanRoomList();
                        if (cleanRoomInfo == null) {
                            return;
                        }
                        renderer.updateCleanPlanSelect(cleanRoomInfo);
                        for (CleanPlanInfo.RoomCleanPlan.CleanRoomInfo roomInfo : cleanRoomInfo) {
                            // Example: rooms {id 3 type 1, id 4 type 0} give the list [3].
                            if (roomInfo.getCleanType() == 0x01) {
                                enableRoomList.add(roomInfo.getRoomId());
                            }
                        }
                        renderer.setMapData(enableRoomList, currentCleanPlanId);
                        syncCleanRoomState(roomList, roomCleanPlanInfo.getCleanRoomList());
                        RobotLog.info("Robot/GlobalView", "updateCleanPlan :  ,mCleanMode= " + cleanMode + " , add_new_plan :" + add_new_plan);
                        if (cleanMode == 21 ||
                                (cleanMode == 27 && !add_new_plan)) {
                            AreaListInfo wallListInfo = roomCleanPlanInfo.getWallListInfo();
                            updateAreaList(true, wallListInfo);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Matches rooms by id with nested loops and copies each clean type onto the room. If an id
     * appears twice in the plan list, the later entry wins. A null list on either side changes
     * nothing.
     */
    private void syncCleanRoomState(List<CleanPlanInfo.CleanRoom> roomList, List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> cleanRoomInfoList) {
        if (roomList != null) {
            for (CleanPlanInfo.CleanRoom cleanRoom : roomList) {
                if (cleanRoomInfoList != null) {
                    for (CleanPlanInfo.RoomCleanPlan.CleanRoomInfo cleanRoomInfo : cleanRoomInfoList) {
                        if (cleanRoom.getRoomId() == cleanRoomInfo.getRoomId()) {
                            cleanRoom.setCleanState(cleanRoomInfo.getCleanType());
                        }
                    }
                }
            }
        }
    }

    public void setCleanPlanRooms(List<Byte> enableRoomList, int mPlanId) {
        renderer.setMapData(enableRoomList, mPlanId);
    }

    /**
     * Also switches area editing off, so a new mode never starts mid-edit.
     */
    public void setCleanModeAndEdit(int modeRouter, boolean editStatus) {
        RobotLog.info("Robot/GlobalView", "setCleanMode : " + modeRouter + ", isEdit : " + editStatus);
        cleanMode = modeRouter;
        isEdit = editStatus;
        renderer.setMode(modeRouter);
        renderer.setEditable(editStatus);
        renderer.setAreaEdit(false);
        this.requestRender();
    }

    /**
     * 清除所有结果数据
     */
    public void clearAll() {
        // Unlike resetMap, this leaves the md5 values unchanged.
        renderer.clearGrid();
        this.requestRender();
    }

    public int queryAreaState(boolean isDisinfect) {
        return renderer.countCells(isDisinfect);
    }

    public void setAreaEditState(boolean isDisinfect, int editType) {
        renderer.addArea(isDisinfect, editType);
        this.requestRender();
    }

    /**
     * Flattens each area's x and y arrays into one interleaved array of count pairs. Example:
     * count 2, x {1, 3}, y {2, 4} give {1, 2, 3, 4}. The id, type and node vectors share index
     * order. The area count is passed on as reported, not taken from the list size. Arrays shorter
     * than count throw.
     */
    public void updateAreaList(boolean isDisinfect, AreaListInfo mAreaInfo) {
        int areaCount = mAreaInfo.getAreaCount();
        List<AreaListInfo.AreaDataInfo> areaInfoList = mAreaInfo.getAreaInfoList();
        Vector<Integer> idList = new Vector<>();
        Vector<Integer> typeList = new Vector<>();
        Vector<float[]> nodeList = new Vector<>();
        for (AreaListInfo.AreaDataInfo areaDataInfo : areaInfoList) {
            int id = areaDataInfo.getId();
            int type = areaDataInfo.getType();
            int count = areaDataInfo.getCount();
            float[] xArray = areaDataInfo.getX();
            float[] yArray = areaDataInfo.getY();
            float[] tempNode = new float[count * 2];
            for (int i = 0; i < count; i++) {
                tempNode[i * 2] = xArray[i];
                tempNode[i * 2 + 1] = yArray[i];
            }
            idList.add(id);
            typeList.add(type);
            nodeList.add(tempNode);
        }
        setAreaData(isDisinfect, areaCount, idList, typeList, nodeList);
    }

    public void setAreaData(boolean isDisinfect, int areaNum, Vector<Integer> idList, Vector<Integer> typeList, Vector<float[]> areaList) {
        renderer.setAreaData(isDisinfect, areaNum, idList, typeList, areaList);
        this.requestRender();
    }

    /**
     * Unlike setCleanModeAndEdit, this keeps the current edit and area-edit state.
     */
    public void setCleanMode(int cleanMode) {
        this.cleanMode = cleanMode;
        renderer.setMode(cleanMode);
        this.requestRender();
    }

    public void setAreaEdit(boolean areaEdit) {
        renderer.setAreaEdit(areaEdit);
        this.requestRender();
    }

    /**
     * No redraw is requested here.
     */
    public void setShowArea(boolean isShowArea) {
        renderer.setShowAreas(isShowArea);
    }

    public void setVWallResult(boolean isDisinfect) {
        renderer.setUnused(isDisinfect);
        this.requestRender();
    }

    public void setRoomText(String roomText) {
        renderer.setRoomName(roomText);
        this.requestRender();
    }

    /**
     * Returns the angle in degrees of the vector from the second point to the first, in screen
     * coordinates, within -90..270. A vertical vector is handled without dividing by zero.
     * Examples: delta (1, 1) gives 45, delta (-1, 0) gives 180, delta (0, -5) gives -90.
     */
    protected float angleBetween(PointF pointF1, PointF ppointF) {
        float detlaX = pointF1.x - ppointF.x;
        float detlaY = pointF1.y - ppointF.y;
        double atan = detlaX == 0 ? (detlaY > 0 ? 90 : (detlaY < 0 ? -90 : 0))
                : (detlaX > 0 ? (Math.atan(detlaY / detlaX) * 180 / Math.PI)
                : (Math.atan(detlaY / detlaX) * 180 / Math.PI + 180));
        return (float) atan;
    }

    /**
     * Returns early when translation and scale already match the target and the view is unrotated.
     * Otherwise it runs a 350 ms eased TransformAnimation from the current state, including the
     * current rotation, and fillAfter keeps the final state.
     */
    public void animateToPose(final float targetX, final float targetY, final float targetScale) {
        float currentX = renderer.getTranslateX();
        float currentY = renderer.getTranslateY();
        float currentScale = renderer.getScale();
        float currentDgree = renderer.getRotation();
        RobotLog.info("Robot/GlobalView", "reLocation -> X : " + currentX + ", Y : " + currentY);
        if (currentX == targetX && currentY == targetY && currentScale == targetScale && currentDgree == 0) {
            return;
        }
        Animation animation = new TransformAnimation(this, targetX, currentX, targetY, currentY, targetScale, currentScale, currentDgree);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(350);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    public void setSpotDetectListener(SpotDetectListener spotDetectListener) {
        this.spotDetectListener = spotDetectListener;
    }

    public void setRobotPoseDetectListener(RobotPoseDetectListener robotPoseDetectListener) {
        this.robotPoseDetectListener = robotPoseDetectListener;
    }

    public void setChargeBaseDetectListener(ChargeBaseDetectListener chargeBaseDetectListener) {
        this.chargeBaseDetectListener = chargeBaseDetectListener;
    }

    public void setMapDataParseListener(MapDataParseListener mapDataParseListener) {
        this.mapDataParseListener = mapDataParseListener;
    }

    public void setDeleteVWallRectListener(DeleteVWallRectListener deleteVWallRectListener) {
        this.deleteVWallRectListener = deleteVWallRectListener;
    }

    /**
     * Enables room cleaning toggles on release in modes below 20.
     */
    public void setRoomEnableEdit(boolean roomEnableEdit) {
        this.roomEnableEdit = roomEnableEdit;
    }

    public void setRoomListener(RoomListener roomListener) {
        this.roomListener = roomListener;
    }

    /**
     * Stored for the plan matching in updateCleanPlan and also passed to the renderer.
     */
    public void setCurrentCleanPlanId(int currentCleanPlanId) {
        RobotLog.info("Robot/GlobalView", "setCurrentCleanPlanId : " + currentCleanPlanId);
        this.currentCleanPlanId = currentCleanPlanId;
        renderer.setPendingIndex(currentCleanPlanId);
    }
}
