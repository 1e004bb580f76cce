/*
 * Lets the user draw a split line over the selected room of the cleaning plan map and turns it
 * into a line stored on the plan. Down records the start point, move strokes the finger path onto
 * the plan's canvas, and up converts both ends to map grid cells and checks them through
 * plan.findRoomByPoint. On success it redraws one straight line from the plan's stored cells;
 * otherwise it cancels the split with a message. All state is shared with ActivityCleanPlan:
 * canvas, paint, bitmap, controller and the split fields.
 */
package com.quadanex.cleanrobot.ui.main;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.MapHeadInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

import java.util.Arrays;

class SplitTouchListener implements View.OnTouchListener {
    final ActivityCleanPlan plan;
    /**
     * downX and downY hold the last point of the stroke drawn so far, while plan.splitStartX and
     * plan.splitStartY keep the down point until the up event.
     */
    float downX;
    float downY;

    SplitTouchListener(ActivityCleanPlan activityCleanPlan) {
        plan = activityCleanPlan;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                plan.splitStartX = downX;
                downY = e.getY();
                plan.splitStartY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = e.getX();
                float moveY = e.getY();
                // Each move draws one segment from the previous point to the current one and then
                // advances the previous point, so the stroke is a chain of short segments; setting
                // the bitmap again shows the updated canvas.
                plan.canvas.drawLine(downX, downY, moveX, moveY, plan.paint);
                downX = e.getX();
                downY = e.getY();
                plan.drawImage.setImageBitmap(plan.mapBitmap);
                break;
            case MotionEvent.ACTION_UP:
                plan.splitEndX = e.getX();
                plan.splitEndY = e.getY();
                RobotLog.info("ActivityCleanPlan",
                    "the middle value -->> split_start_x = " + plan.splitStartX + "split_start_y is " +
                        plan.splitStartY + "split_end_x " + plan.splitEndX  + " split_end_y: " + plan.splitEndY);

                // screen points -> map world coordinates
                float[] startXY = plan.cleanPlanController.convertPointToMap(plan.splitStartX, plan.splitStartY);
                float[] endXY = plan.cleanPlanController.convertPointToMap(plan.splitEndX, plan.splitEndY);

                RobotLog.error("ActivityCleanPlan", "onTouch: start: " + Arrays.toString(startXY) + " , " + Arrays.toString(endXY));
                // If either end cannot be converted, the gesture ends without drawing or
                // cancelling anything.
                if (startXY == null || endXY== null) {
                    break;
                }

                try {
                    if (plan.cleanPlanController != null) {
                        MapHeadInfo mapHeadInfo = plan.cleanPlanController.getMapHeadInfo();
                        if (mapHeadInfo == null) {
                            return true;
                        }

                        // Map coordinates become grid cells by subtracting the map origin and
                        // dividing by the resolution, with the int cast truncating toward zero;
                        // for example minX -5, resolution 0.05 and x -4.5 give (-4.5 + 5) / 0.05 =
                        // 10.
                        int startX = (int) ((startXY[0] - mapHeadInfo.getMinX()) / mapHeadInfo.getResolution());
                        int startY = (int) ((startXY[1] - mapHeadInfo.getMinY()) / mapHeadInfo.getResolution());
                        int endX = (int) ((endXY[0] - mapHeadInfo.getMinX()) / mapHeadInfo.getResolution());
                        int endY = (int) ((endXY[1] - mapHeadInfo.getMinY()) / mapHeadInfo.getResolution());
                        byte[] mapByte = mapHeadInfo.getMap();

                        RobotLog.info("ActivityCleanPlan", "point cover: ---->>>> start: " + startX + " , start_y: " + startY);
                        RobotLog.info("ActivityCleanPlan", "point cover: ---->>>> start: " + endX + " , start_end_y: " + endY);

                        // Flat index = row * getSizeX() + column. Example: getSizeX() 200 and cell
                        // (6, 3) give 3 * 200 + 6 = 606.
                        int startIndex = startY * mapHeadInfo.getSizeX() + startX;
                        if (startIndex < mapByte.length) {
                            RobotLog.info("ActivityCleanPlan", "point cover: ---->>>> start: " +
                                "value " + mapByte[startIndex]);
                        }
                        int endIndex = endY * mapHeadInfo.getSizeX() + endX;
                        if (endIndex >= 0 && endIndex < mapByte.length) {
                            RobotLog.info("ActivityCleanPlan", "point cover: ---->>>> start: " +
                                "value " + mapByte[startY * mapHeadInfo.getSizeX() + startX] + " , end value: " + mapByte[endIndex]);
                        }
                        // The local cells are passed together with plan.selectedRoomId, and the
                        // boolean result picks between drawing the line and cancelling the split.
                        boolean findRoom = plan.findRoomByPoint(mapByte, mapHeadInfo.getSizeX(), mapHeadInfo.getSizeY(),
                                plan.selectedRoomId, startX, startY, endX, endY);
                        if (findRoom) {
                            // These read plan.startX through plan.endY, not the local cells above,
                            // and map them back with cell * resolution + min, so cell 10 with minX
                            // -5 and resolution 0.05 gives -4.5.
                            plan.splitX1 = plan.startX * mapHeadInfo.getResolution() + mapHeadInfo.getMinX();
                            plan.splitY1 = plan.startY * mapHeadInfo.getResolution() + mapHeadInfo.getMinY();
                            plan.splitX2 = plan.endX * mapHeadInfo.getResolution() + mapHeadInfo.getMinX();
                            plan.splitY2 = plan.endY * mapHeadInfo.getResolution() + mapHeadInfo.getMinY();

                            float[] start = plan.cleanPlanController.convertPointToWorld(plan.splitX1, plan.splitY1);
                            float[] end = plan.cleanPlanController.convertPointToWorld(plan.splitX2, plan.splitY2);
                            RobotLog.info("ActivityCleanPlan", "111point cover map : ---->>>> start: " + plan.splitX1 + " , start_y: " + plan.splitY1);
                            RobotLog.info("ActivityCleanPlan", "111point cover map : ---->>>> start: " + plan.splitX2 + " , start_end_y: " + plan.splitY2);
                            RobotLog.info("ActivityCleanPlan", "point cover map : ---->>>> start: " + start[0] + " , start_y: " + start[1]);
                            RobotLog.info("ActivityCleanPlan", "point cover map : ---->>>> start: " + end[0] + " , start_end_y: " + end[1]);

                            // Clearing the canvas first replaces the freehand stroke with the
                            // single straight line between the converted ends.
                            plan.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            plan.canvas.drawLine(start[0], start[1], end[0], end[1], plan.paint);
                            plan.drawImage.setImageBitmap(plan.mapBitmap);
                        } else {
                            // On a false result a message is shown through LoadingManager and
                            // plan.cancelDivide runs.
                            LoadingManager.getInstance().showLoading(plan.getString(R.string.clean_plan_split_selected_room));
                            plan.cancelDivide();
                        }
                    }
                } catch (Exception exception) {
                    // Any exception thrown while converting or looking up the points is only
                    // logged, and the touch is still reported as consumed.
                    Log.e("ActivityCleanPlan", "onTouch: Exception----->>> " + exception.getMessage());
                }
                break;
            default:
        }
        // Returning true on every path, including the early return when there is no map header,
        // keeps the view receiving the move and up events of the gesture.
        return true;
    }
}
