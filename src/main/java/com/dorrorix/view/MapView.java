/*
 * Shows a robot's cleaning map on an OpenGL ES 2 surface and turns touches into pans, pinch zooms,
 * rotations and picks that depend on the clean mode. The view owns one GlobalRenderer. It keeps
 * the clean mode, the edit flag and the touch points itself, and passes each change to the
 * renderer. Rendering runs only when a frame is asked for, so state changes are followed by
 * requestRender. On a touch, one finger either drags a picked item or pans the map, and two
 * fingers zoom and rotate. Lifting the finger runs the pick for the current mode and reports it
 * through the listener interfaces. Map, area and clean plan beans arrive through updateMapHead,
 * setAreaList and updateCleanPlan, which reshape them into arrays and vectors for the renderer.
 */
package com.dorrorix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dorrorix.animation.BitmapCallback;
import com.dorrorix.animation.GlobalView;
import com.dorrorix.animation.MapDataParseListener;
import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.AreaByteInfo;
import com.dorrorix.v2.bean.AreaListInfo;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.MapHeadInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class MapView extends GLSurfaceView implements SurfaceHolder.Callback{

    private GlobalRenderer renderer;
    /**
     * Set in the constructor from the screen's horizontal dpi and also copied into GlobalView;
     * being static, the last view built sets it for all.
     */
    public static float screenResolution;
    private RobotPoseDetectListener robotPoseListener;
    private SpotDetectListener spotListener;
    private ChargeBaseDetectListener chargeBaseListener;
    private DeleteVWallRectListener deleteVWallListener;
    private MapDataParseListener mapDataListener;
    private RoomListener roomListener;
    private int cleanMode,cleanPlanId;
    /**
     * Set true by every two-finger move; no code in this class sets it back to false.
     */
    public static boolean zoomed;
    /**
     * 0 means idle, 1 means one finger down, 2 means a pinch. ACTION_MOVE reads it to choose
     * between panning and zooming, so a move in state 0 does nothing.
     */
    public int eventMode=0;
    /**
     * Event-time milliseconds of the current touch's down and lift; their difference decides a
     * short tap in mode 7, and both are zeroed after each lift.
     */
    private long touchDownTime=0,eventTime=0;



    /**
     * Set only by setCleanModeAndEdit; it gates item dragging in modes 5, 6 and 29 and the lift
     * handlers for modes 6 and 7.
     */
    private boolean isEdit = false;
    /**
     * When true, a lift in a mode below 20 that no earlier branch claimed toggles the flag of the
     * room under the finger.
     */
    private boolean roomEnableEdit;
    float scaleFactor = 1.6F;
    private String roomText;
    private String labelText;

    public interface RobotPoseDetectListener {
        void onRobotPoseDetected();
    }

    public interface ChargeBaseDetectListener{
        void onChargeBaseDetected();
    }

    public interface DeleteVWallRectListener{

    }

    public interface SpotDetectListener {
        void onSpotDetected();
    }

    public interface RoomListener{
        /**
         * screenX is a screen point from mapToScreen; room_flag is 0 when that point lies in the
         * upper half of the view, and 1 when the other corner of the room was sent instead.
         */
        void onRoomClicked(int[] screenX, byte roomId, int room_flag);
        void onRoomEvent(byte roomId, boolean is_up);
    }


    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(227, 227, 230));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: xdpi 400 gives 1 / 400 * 1.8 = 0.0045. The layers read GlobalView's copy.
        screenResolution = GlobalView.screenResolution = 1.0f / dm.xdpi * 1.8f;
        RobotLog.info("CommonView", "dm.xdpi : " + dm.xdpi + ", mScreenResolution : " + screenResolution);
        touchStart = new PointF(0, 0);
        touchCurrent = new PointF(0, 0);
        pinchStart1 = new PointF(0, 0);
        pinchStart2 = new PointF(0, 0);
        pinchCurrent1 = new PointF(0, 0);
        pinchCurrent2 = new PointF(0, 0);
        pinchOrigin1 = new PointF(0, 0);
        pinchOrigin2 = new PointF(0, 0);
        roomText = "";
        labelText = "";
        // GLSurfaceView requires the client version and config chooser before setRenderer, and a
        // renderer before setRenderMode, so these calls must stay in this order.
        setEGLContextClientVersion(2);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        renderer = new GlobalRenderer(context);
        setRenderer(renderer);
        setShowArea(false);
        // Frames are drawn only on request, which is why most state changes below are followed by
        // requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderer.resetViewZoomed();
    }

    private boolean isInCircle(float x,float y){
        // Receives map coordinates, because onTouchEvent converts the touch point before calling
        // it.
        return  renderer.onPressPoint(x,y);
    }

    public boolean hasChargeBase() {
        // True whenever the renderer reports map data; updateMapHead uses this to turn area
        // display on.
        return renderer.hasMapData();
    }

    protected float distance(PointF p1, PointF p2) {
        // Plain Euclidean distance between two screen points, in pixels.
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Worked example: fingers start 100 px apart and end 200 px apart, so gain is 2 and its square
     * root is about 1.414; a scale of 2 becomes about 2.83. The square root damps the zoom.
     */
    protected void zoomByPinch() {
        float pinchStartDistance = distance(pinchStart1, pinchStart2);
        float pinchEndDistance = distance(pinchCurrent1, pinchCurrent2);
        float gain = pinchEndDistance / pinchStartDistance;
        float scale = renderer.getScale() * (float) Math.sqrt(gain);
        // A zero product is skipped. The two checks after it clamp the result into the range 0.5
        // to 5.5.
        if (0 != scale) {
            renderer.setScale(scale);
        }
        if (renderer.getScale() > 5.50f) {
            renderer.setScale(5.5f);
        }
        if (renderer.getScale() < 0.5f) {
            renderer.setScale(0.5f);
        }
    }

    public List<AreaByteInfo> getAreaByteInfo(){
        return renderer.getAreaInfos();
    }
    public Vector<float[]> getAreaData() {
        // Clears the selection and queues a redraw before returning the item points, so the
        // selection highlight is gone on the next frame.
        renderer.clearSelection();
        this.requestRender();
        return renderer.getItemPoints();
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
        return renderer.getPathPoints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer index bits, so a second finger touching matches
        // ACTION_POINTER_2_DOWN, and any finger lifting while another stays down falls to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventMode = 1;
                touchStart.set(event.getX(), event.getY());//手指按下的点为(x1,y1)手指移动的点为(x2,y2)
                touchDownTime = event.getEventTime();
                RobotLog.info("Robot/GlobalView", "mCleanMode : " + cleanMode + " \uff0c mIsEdit : " + isEdit);
                float[] mapPoint = renderer.screenToMapCoords(event.getX(), event.getY());
                // Picking happens only with one finger in edit modes 5, 6 and 29. An item index
                // from pickItemIndex wins; onPressPoint decides only when that index is below 0.
                // The result decides whether the next moves drag an item or pan the map.
                if (isEdit && event.getPointerCount() == 1 && (cleanMode == 6 || cleanMode == 5 || cleanMode == 29)) {
                    int inInCircle = renderer.pickItemIndex(mapPoint[0], mapPoint[1]);
                    RobotLog.info("Robot/GlobalView", "inInCircle : " + inInCircle);
                    if(inInCircle > -1){
                        renderer.setAreaEditing(true);
                    }else{
                        if (isInCircle(mapPoint[0], mapPoint[1]))  {
                            renderer.setAreaEditing(true);
                        } else {
                            renderer.setAreaEditing(false);
                        }
                    }
                }
                break;
            // The branches are tested in order, and only the first match runs. Mode 7 without
            // edit, and mode 6 when no area is being edited, fall through to the last branch
            // because both are below 20.
            case MotionEvent.ACTION_UP:

                eventTime = event.getEventTime();

                if (cleanMode == 7 && isEdit) {
                    long longPressDuration = eventTime - touchDownTime;
                    // Worked example: down at 1000 ms and up at 1250 ms gives 250 ms, which counts
                    // as a tap. A lift after a pinch measures from zero, because the move handler
                    // zeroed touchDownTime.
                    if (longPressDuration < 300 && event.getPointerCount() == 1) {
                        boolean spotSelected = selectAt(event.getX(), event.getY());
                        if (spotSelected && spotListener != null) {
                            spotListener.onSpotDetected();
                        }
                    }

                } else if (cleanMode == 6 && isEdit && renderer.isAreaEditing()) {
                    // The three hit tests are independent, so one lift can fire more than one
                    // listener.
                    if (renderer.hitTestNavC(renderer.getCurrentPoint())) {
                        if (robotPoseListener != null)
                            robotPoseListener.onRobotPoseDetected();
                    }
                    if (renderer.hitTestNavRoom(renderer.getNavigationPoint())) {
                        if (spotListener != null)
                            spotListener.onSpotDetected();
                    }
                    if (renderer.hitTestNavA(renderer.getOutputPoint())) {
                        if (chargeBaseListener != null)
                            chargeBaseListener.onChargeBaseDetected();
                    }
                }else if (cleanMode == 25){
                    //定屏指哪扫哪
                    float[] rectPoint2 = renderer.screenToMapCoords(event.getX(), event.getY());
                    // pickRoom returns null when the point is in no room; otherwise the code reads
                    // four values from the result as two corner points.
                    float[] rectPoint = renderer.pickRoom(rectPoint2[0], rectPoint2[1]);
                    if (rectPoint != null){
                        RobotLog.info("Robot/GlobalView", "isInRoom : " + Arrays.toString(rectPoint));
                        int[] screenPoint = renderer.mapToScreen(rectPoint[2], rectPoint[3]);
                        byte roomId = renderer.getSelectedRoomType() ;
                        if (roomListener != null){
                            // Worked example: with viewHeight 1920, a corner at screen y 700 is no
                            // lower than 960 and is sent with flag 0. At y 1200 the other corner,
                            // indices 0 and 1, is sent with flag 1.
                            if (screenPoint[1] <= (GlobalRenderer.viewHeight / 2)){
                                roomListener.onRoomClicked(screenPoint, roomId, 0);
                            }else {
                                screenPoint = renderer.mapToScreen(rectPoint[0], rectPoint[1]);
                                roomListener.onRoomClicked(screenPoint, roomId, 1);
                            }

                        }
                    }
                }
                else if (cleanMode == 27){
                    float[] rectPoint2 = renderer.screenToMapCoords(event.getX(), event.getY());
                    float [] rectPoint = renderer.pickRoom(rectPoint2[0], rectPoint2[1]);
                    if (rectPoint != null){
                        // The toggle happens even with no listener. The render mode and room flag
                        // are pushed to the renderer only when a listener is set.
                        boolean is_up = renderer.toggleRoomState();
                        byte roomId = renderer.getSelectedRoomType() ;
                        Log.i("Robot/GlobalView", "onTouchEvent: --->>> roomId: " + roomId);
                        //通知到UI
                        if (roomListener != null){
                            roomListener.onRoomEvent(roomId, is_up);
                            renderer.setRenderMode(cleanMode);
                            //更新到渲染器上
                            renderer.setRoomFlag(roomId, is_up);
                        }
                    }
                }
                else if (cleanMode == 23 || cleanMode == 24){
                    float[] rectPoint = renderer.screenToMapCoords(event.getX(), event.getY());
                    //get selected roomID
                    int selected_roomID = renderer.selectRoomById(rectPoint);
                    Log.i("Robot/GlobalView", "onTouchEvent: --->>> id: " + selected_roomID);
                    // Ids below 10 are ignored, so nothing toggles for them.
                    if (selected_roomID >= 10){
                        boolean is_up = renderer.toggleRoomState();
                        byte roomId = renderer.getSelectedRoomType() ;
                        if (roomListener != null){
                            roomListener.onRoomEvent(roomId, is_up);
                            renderer.setRenderMode(cleanMode);
                            //更新到渲染器上
                            renderer.setRoomFlag(roomId, is_up);
                        }

                    }
                }else if (cleanMode < 20){
                    if (roomEnableEdit) {
                        float[] rectPoint = renderer.screenToMapCoords(event.getX(), event.getY());
                        float [] rectPoint2 = renderer.pickRoom(rectPoint[0], rectPoint[1]);
                        if (rectPoint2 != null){
                           renderer.toggleRoomFlag();
                            renderer.getSelectedRoomType() ;
                        }
                    }
                }
                // Clears the timing and the mode after every lift, so later moves do nothing until
                // the next ACTION_DOWN.
                touchDownTime = 0;
                eventTime = 0;
                eventMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (eventMode == 1) {
                    if (event.getPointerCount() == 1) {
                        touchCurrent.set(event.getX(), event.getY());//手指移动的点为(x2,y2)
                        if ((cleanMode == 6 || cleanMode == 5 || cleanMode == 29) && isEdit && renderer.isAreaEditing()) {
                            // Both ends are converted to map coordinates, so the item transform
                            // works in map units rather than pixels.
                            float[] startPoint = renderer.screenToMapCoords(touchStart.x, touchStart.y);
                            float[] endPoint = renderer.screenToMapCoords(touchCurrent.x, touchCurrent.y);
                            renderer.applyItemTransform(startPoint, endPoint);
                        } else {
                            moveMap(touchCurrent.x-touchStart.x,touchCurrent.y-touchStart.y);
                        }
                        // Moving the start point makes each move use the step since the previous
                        // event, not the total since the finger went down.
                        touchStart.set(touchCurrent.x, touchCurrent.y);
                    }
                } else if (eventMode == 2) {
                    if (event.getPointerCount() == 2) {
                        // Zeroing the down time keeps a pinch that ends in a lift from counting as
                        // a short tap in mode 7.
                        touchDownTime = 0;
                        pinchCurrent1.set(event.getX(0), event.getY(0));
                        pinchCurrent2.set(event.getX(1), event.getY(1));
                        zoomByPinch();
                        // Rotates by how much the line between the fingers turned. Worked example:
                        // the angle goes from 0 to 10 degrees, so rotateBy gets -10.
                        float angleByDriver = angleBetween(pinchStart1, pinchStart2);
                        float angleByUser = angleBetween(pinchCurrent1, pinchCurrent2);
                        renderer.rotateBy(angleByDriver - angleByUser);

                        // Moving the start points to the current ones makes the next move zoom and
                        // rotate by its own step only.
                        pinchStart1.set(pinchCurrent1.x, pinchCurrent1.y);
                        pinchStart2.set(pinchCurrent2.x, pinchCurrent2.y);
                        zoomed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:

                // The origin points keep the first two-finger positions and are not updated by
                // later moves.
                eventMode = 2;//多个手指操作
                pinchStart1.set(event.getX(0), event.getY(0));
                pinchStart2.set(event.getX(1), event.getY(1));

                pinchOrigin1.set(event.getX(0), event.getY(0));
                pinchOrigin2.set(event.getX(1), event.getY(1));

                break;
            default:
                // Any other action, such as a cancel or a finger lifting, ends the gesture. The
                // remaining finger neither pans nor zooms until a new ACTION_DOWN.
                eventMode = 0;
                break;
        }
        // Every event refreshes the renderer's matrix and asks for a frame, and the view consumes
        // all touches.
        renderer.updateMatrix();
        requestRender();
        return true;
    }

    public void setAreaEdit(boolean isUp){
        renderer.setAreaEditing(isUp);
        requestRender();
    }

    public void setBitmapReadyCallbacks(BitmapCallback bitmapReadyCallbacks) {
        this.renderer.setCallback(bitmapReadyCallbacks);
    }

    public void setChargeBaseDetectListener(ChargeBaseDetectListener chargeBaseDetectListener){
        chargeBaseListener = chargeBaseDetectListener;
    }

    public void setCleanMode(int mode) {
        // Changes the mode only; unlike setCleanModeAndEdit, it leaves isEdit and area editing as
        // they were.
        cleanMode = mode;
        this.renderer.setRenderMode(mode);
        this.requestRender();
    }

    public void setCurrentCleanPlanId(int mPlanId) {
        RobotLog.info("Robot/GlobalView", "setCurrentCleanPlanId : " + mPlanId);
        // Stores the id that updateCleanPlan matches against, so it must be set before that call
        // for a plan to be picked.
        cleanPlanId = mPlanId;
        this.renderer.setSelectedIndex(mPlanId);
    }

    public void setDeleteVWallRectListener(DeleteVWallRectListener detectDeleteVWall){
        deleteVWallListener = detectDeleteVWall;
    }

    public void setMapDataParseListener(MapDataParseListener mapDataParseListener) {
        mapDataListener = mapDataParseListener;
    }


    public void setRobotPoseDetectListener(RobotPoseDetectListener listener){
        robotPoseListener=listener;
    }

    public void setRoomEnableEdit(boolean isUp) {
        roomEnableEdit = isUp;
    }

    public void setRoomListener(RoomListener listener) {
        roomListener = listener;
    }

    public void setRoomText(String text) {
        renderer.setRoomName(text);
        this.requestRender();
    }

    public void setShowArea(boolean bShow) {
        renderer.setEditable(bShow);
    }

    public void setSpotDetectListener(SpotDetectListener listener){
        spotListener =listener;
    }

    public void setVWallResult(boolean isSuccess) {
        renderer.setVisible(isSuccess);
        this.requestRender();
    }

    public void updateMapHead(MapHeadInfo mapHeadInfo) {
        int sizeX = mapHeadInfo.getSizeX();
        int sizeY = mapHeadInfo.getSizeY();
        float maxX = mapHeadInfo.getMaxX();
        float maxY = mapHeadInfo.getMaxY();
        float minX = mapHeadInfo.getMinX();
        float minY = mapHeadInfo.getMinY();
        float resolution = mapHeadInfo.getResolution();
        byte[] map = mapHeadInfo.getMap();

        // The header's bounds, resolution and cell bytes go to the renderer unchanged.
        renderer.updateMapData(sizeX, sizeY, maxX, maxY, minX, minY, resolution, map);

        // Turns area display on once map data exists; nothing here turns it back off.
        if (hasChargeBase()) {
            setShowArea(true);
        }
    }

    public void resetView() {
        renderer.resetView();
        this.requestRender();
    }

    private PointF touchStart, touchCurrent;
    private PointF pinchStart1, pinchStart2;
    private PointF pinchCurrent1, pinchCurrent2, pinchOrigin1, pinchOrigin2;
    // Pans the map by a third of the finger movement unless the map would leave the screen
    protected void moveMap(float dx, float dy) {


        float[] range = renderer.getMapAreaCorners();
        // A missing range falls back to all zeros, so the bounds below are measured from the map
        // origin.
        if (range == null)
            range = new float[]{0, 0, 0, 0};

        int[] minScreen = renderer.mapToScreen(range[0], range[1]);
        int[] maxScreen = renderer.mapToScreen(range[2], range[3]);

        float x = renderer.getOffsetX();
        float y = renderer.getOffsetY();

        int width = GlobalRenderer.viewWidth;
        int height = GlobalRenderer.viewHeight;

        float distx=dx / 3.0f;
        float disty=dy / 3.0f;

        x += dx / 3.0f;
        // Y is subtracted, so the offset moves against the screen's downward y axis.
        y -= dy / 3.0f;

        // Worked example: the map spans screen x 100 to 500 in a 1080 px wide view, which gives a
        // 5% margin of 20. A drag of +3000 gives a step of 1000, over the limit 1080 - 100 - 20 =
        // 960, so the pan is dropped. A drag of -600 gives -200, under 500 - 20 = 480, so it
        // moves.
        if (distx < 0 && (Math.abs(distx) > (maxScreen[0] - 0.05 * (maxScreen[0] - minScreen[0]))))
            return;
        if (distx > 0 && (Math.abs(distx) > (width - minScreen[0] - 0.05 * (maxScreen[0] - minScreen[0]))))
            return;
        if (disty < 0 && (Math.abs(disty) > (maxScreen[1] - 0.05 * (maxScreen[1] - minScreen[1]))))
            return;
        if (disty > 0 && (Math.abs(disty) > (height - minScreen[1] - 0.05 * (maxScreen[1] - minScreen[1]))))
            return;

        // Offsets are written only after all four checks pass, so a refused pan leaves both axes
        // unchanged.
        renderer.setOffsetX(x);
        renderer.setOffsetY(y);

    }


    public void updateCleanPlan(com.dorrorix.v2.bean.CleanPlanInfo mCleanPlanInfo, boolean add_new_plan) {
        List<com.dorrorix.v2.bean.CleanPlanInfo.CleanRoom> roomList = mCleanPlanInfo.getCleanRoomList();
        RobotLog.info("Robot/GlobalView", "updateCleanPlan :  ,mPlanId= " + cleanPlanId + " ,roomList = " + roomList + " , add_new_plan :" + add_new_plan);
        // A missing room list returns before the renderer is touched.
        if(roomList==null){
            return;
        }

        renderer.setCleanPlan(roomList);
        // The selection work runs only for a positive plan id from setCurrentCleanPlanId.
        if(cleanPlanId>0){
            if (mCleanPlanInfo == null){
                return;
            }
            List<com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan> planList=mCleanPlanInfo.getRoomCleanPlanList();
            if ((planList== null)||(planList.isEmpty()))
                return;

            List<Byte> spot=new ArrayList<Byte>();

            com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan selectedPlan=null;

            // The first plan whose id matches is used; later duplicates are ignored.
            for(com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan plan:planList){
                if(cleanPlanId==plan.getRoomCleanPlanId()){
                    selectedPlan=plan;
                    break;
                }
            }
            if(selectedPlan == null)
                return;

            List<com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> list=selectedPlan.getCleanRoomList();
            if(list == null)
                return;

            renderer.updateCleanPlanSelection(list);

            for(com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan.CleanRoomInfo info:list){
                // Rooms whose clean type is 1 are collected and passed to setTrackData with the
                // plan id.
                if (info.getCleanType()==1)
                    spot.add(info.getRoomId());
            }
            renderer.setTrackData(spot,cleanPlanId);
            syncCleanStates(roomList,selectedPlan.getCleanRoomList());
            RobotLog.info("Robot/GlobalView", "updateCleanPlan :  ,mCleanMode= " + cleanMode + " , add_new_plan :" + add_new_plan);
            // Wall areas are reloaded in mode 21 always, and in mode 27 only when an existing plan
            // is shown rather than a new one.
            if(cleanMode== 21 || (cleanMode== 27 && !add_new_plan)){
                setAreaList(true,selectedPlan.getWallListInfo());
            }
        }
    }

    /**
     * Copies each matching room's clean type onto the room list by id. With duplicate ids in the
     * plan, the last match wins.
     */
    private void syncCleanStates(List<com.dorrorix.v2.bean.CleanPlanInfo.CleanRoom> roomList, List<com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> list) {
        if (roomList != null){
            for (com.dorrorix.v2.bean.CleanPlanInfo.CleanRoom mCleanRoom : roomList) {
                if (list != null){
                    for (com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan.CleanRoomInfo mCleanRoomInfo : list) {
                        if (mCleanRoom.getRoomId() == mCleanRoomInfo.getRoomId()) {
                            mCleanRoom.setCleanState(mCleanRoomInfo.getCleanType());
                        }
                    }
                }
            }
        }
    }

    public void setCleanModeAndEdit(int mode, boolean allow) {
        RobotLog.info("Robot/GlobalView", "setCleanMode : " + mode + ", isEdit : " + allow);
        cleanMode=mode;
        this.isEdit = allow;
        renderer.setRenderMode(mode);
        // Turning editing on or off also enables or disables panning in the renderer.
        renderer.setPanEnabled(allow);
        // Area editing is always cleared, so a mode change never starts in the middle of dragging
        // an item.
        renderer.setAreaEditing(false);
        this.requestRender();
    }


    protected boolean selectAt(float x, float y) {
        // Unlike the other pick calls, this one passes screen coordinates straight through.
        boolean result = renderer.onCoverNavigationPoint(x, y);
        this.requestRender();
        return result;
    }

    public void onDestroy() {
        RobotLog.info("Robot/GlobalView", "onDestroy");
        // Listeners are cleared before the renderer is released, and only when a renderer exists.
        if(renderer!=null){
            setMapDataParseListener(null);
            setRobotPoseDetectListener(null);
            setSpotDetectListener(null);
            setDeleteVWallRectListener(null);
            setRoomListener(null);
            renderer.release();
        }
    }

    /**
     * Drops what the renderer holds of the last map, so the next map is drawn from a clean view.
     */
    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }




    /**
     * Flattens each area's x and y arrays into one interleaved array. Worked example: count 2, x
     * {1,3} and y {2,4} give {1,2,3,4}. Ids, types and point arrays line up by index.
     */
    public void setAreaList(boolean isAreaOrVWallOrRect, com.dorrorix.v2.bean.AreaListInfo mAreaListInfo) {
        // areaCount is taken from the bean as given, not from the size of the list.
        int areaCount = mAreaListInfo.getAreaCount();

        List<com.dorrorix.v2.bean.AreaListInfo.AreaDataInfo> areaInfoList = mAreaListInfo.getAreaInfoList();
        Vector<Integer> i=new Vector();
        Vector<Integer> j=new Vector();
        Vector<float[]> result=new Vector();

        int k;
        float[] pointArray;

        for(com.dorrorix.v2.bean.AreaListInfo.AreaDataInfo area:areaInfoList){
            i.add(area.getId());

            k=area.getType();
            j.add(k);

            int cnt=area.getCount();
            float[] x= area.getX();
            float[] y=area.getY();

            // x and y must each hold at least cnt values, or the copy throws
            // ArrayIndexOutOfBoundsException.
            pointArray = new float[cnt * 2];

            for(int f=0; f<cnt; f++){
                pointArray[f*2]=x[f];
                pointArray[(f*2)+1]=y[f];
            }
            result.add(pointArray);
        }
        setAreaData(isAreaOrVWallOrRect,areaCount,i,j,result);
    }

    public void setAreaData(boolean isAreaOrVWallOrRect, int areaCount, Vector<Integer> areaIds, Vector<Integer> areaTypes, Vector<float[]> dataList)
    {
        // Passes the parallel vectors unchanged and queues a redraw.
        renderer.updateAreaData(isAreaOrVWallOrRect, areaCount, areaIds, areaTypes, dataList);
        this.requestRender();
    }

    /**
     * Returns the direction of p1 minus p2 in degrees. When dx is positive, atan gives a value
     * between -90 and 90; when dx is negative, 180 is added. Worked example: p1 (0,0) and p2
     * (10,10) give atan(1) + 180 = 225.
     */
    protected float angleBetween(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        float angle = 0;
        // A vertical line is handled apart to avoid dividing by zero; coincident points give 0.
        if (dx == 0) {
            if (dy > 0)
                angle = 90;
            else if (dy < 0)
                angle = -90;
            else
                angle = 0;
        }
        else if (dx > 0) {
            angle = (float) (Math.atan(dy / dx) * 180 / Math.PI);
        }
        else {
            angle = (float) (Math.atan(dy / dx) * 180 / Math.PI + 180);
        }
        return angle;
    }


}
