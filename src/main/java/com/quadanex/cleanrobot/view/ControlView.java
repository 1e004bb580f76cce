/*
 * Turns touches on a round directional pad into a selection index and reports it to a listener:
 * the centre disc, one of four 90-degree sectors, or nothing. onDraw only records the centre from
 * the current size, so hit testing needs at least one draw before the first touch. A press reports
 * the selection at once and starts a handler loop that reports it again every 500 ms while the
 * finger stays down. Lifting or cancelling reports -2 and ends the loop at its next tick.
 */
package com.quadanex.cleanrobot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrorix.util.RobotLog;

import java.lang.ref.WeakReference;

public class ControlView extends View {

    private static final String TAG = ControlView.class.getSimpleName();

    /**
     * Read by the handler on each tick to decide whether to schedule the next repeat.
     */
    private boolean isTouching ;
    // -2：无选择，-1：中心区域，0~3：四个方向扇区
    private int selectedIndex = -2;

    private int centerX;
    private int centerY;
    private int innerRadius;
    private float sweepAngle;

    /**
     * Called without a null check on touch, on reset and in the handler, so it must be set before
     * the view receives touches.
     */
    private RemoteViewClickListener clickListener;
    private ControlHandler handler;

    public ControlView(Context context) {
        super(context);
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created on attach; detach clears every pending message and callback, which stops any
        // repeat loop.
        handler = new ControlHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Inner radius is 60 pixels; the outer radius used for hit testing is half the view width.
        innerRadius = 60;
        sweepAngle = 90;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateSelection(event);
                // The listener hears the new selection here and again from the immediate handler
                // message below.
                clickListener.onSelectionChanged(selectedIndex);
                isTouching = true;
                // Dropping any pending repeat before sending a fresh one keeps a single loop
                // running when a new press arrives.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                selectedIndex = -2;
                clickListener.onSelectionChanged(selectedIndex);
                invalidate();

                break;
        }
        return true;
    }

    private void updateSelection(MotionEvent event) {
        float clickX = event.getX();
        float clickY = event.getY();

        int distance = (int) distance(centerX, centerY, clickX, clickY);
        // Distances are truncated to whole pixels before comparing; touches beyond half the width
        // select nothing.
        if (distance <= innerRadius) {
            selectedIndex = -1;
        } else if (distance <= getWidth() / 2) {
            // Adding 45 centres each 90-degree sector on a direction: 0 is up, 1 right, 2 down, 3
            // left. Example: centre (100,100), touch (200,0) gives angle 45, (360+45+45)%360 = 90,
            // 90/90 = 1, the right sector.
            selectedIndex = (int) (((360 + 45 + calculateAngle(centerX, centerY, clickX, clickY)) % 360) / 90f);
            if (selectedIndex == 0) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = -2;
        }

    }

    public void setRemoteViewClickListener(RemoteViewClickListener listener) {
        this.clickListener = listener;
    }

    public interface RemoteViewClickListener {
        void onSelectionChanged(int selectedIndex);
    }

    public void reset() {
        isTouching = false;
        selectedIndex = -2;
        clickListener.onSelectionChanged(selectedIndex);
    }

    /**
     * Holds the view weakly so a queued message does not keep the view reachable on its own.
     */
    static class ControlHandler extends Handler {
        WeakReference<ControlView> viewRef;

        ControlHandler(ControlView view) {
            super();
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WeakReference<ControlView> wr = viewRef;
            if (wr == null) return;
            ControlView controlView = wr.get();

            if (msg.what == 0) {
                RobotLog.error(TAG, "handleMessage ------------------- " + controlView.selectedIndex);
                controlView.clickListener.onSelectionChanged(controlView.selectedIndex);

                // 按住期间每 500ms 重复发送一次
                if (controlView.isTouching) {
                    sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    }

    //两点之间的距离
    public static double distance(float x1, float y1, float x2, float y2) {
        float x, y;
        if (x1 > x2)
            x = x1 - x2;
        else
            x = x2 - x1;
        if (y1 > y2)
            y = y1 - y2;
        else if (y1 == y2) {
            y = 0;
        } else
            y = y2 - y1;
        // Euclidean distance built from absolute coordinate differences; e.g. (0,0) and (3,4) give
        // 5.
        return Math.sqrt(x * x + y * y);
    }

    //从中心到目标点的角度，以正上方为 0 度顺时针计算
    public static int calculateAngle(float centerX, float centerY, float targetX,
                                     float targetY) {
        double x, y, lop;
        double angle;
        x = targetX - centerX;
        y = targetY - centerY;
        lop = (2 * centerX - centerX);
        // With a non-zero centre x both centre terms cancel, so m is 0 and the formula reduces to
        // the arctangent of |y/x| in degrees, measured from the horizontal axis.
        double m = (centerY - centerY) / (lop);
        double n = y / x;
        angle = Math.atan(Math.abs(m - n) / (1 + m * n)) / Math.PI * 180;
        // The quadrant tests turn that horizontal-axis angle into the final one; points straight
        // above or on the centre give 0, straight below 180. Example: 100 right and 100 above the
        // centre gives atan(1) = 45, then 90 - 45 = 45.
        if (targetX > centerX && targetY <= centerY)
            angle = 90 - angle;
        else if (targetX > centerX && targetY > centerY)
            angle = angle + 90;
        else if (targetX < centerX && targetY > centerY)
            angle = 270 - angle;
        else if (targetX < centerX && targetY <= centerY)
            angle = angle + 270;
        else if (targetX == centerX && targetY < centerY)
            angle = 0;
        else if (targetX == centerX && targetY > centerY)
            angle = 180;
        else
            angle = 0;
        return (int) angle;
    }
}
