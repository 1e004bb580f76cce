/*
 * An image view drawn through its own matrix that fits the picture on first layout, then supports
 * pinch zoom and one-finger dragging. Bounds come not from the drawable but from an effective
 * rectangle set by setEffectiveMap and mapped through the current matrix; without it the mapped
 * rectangle is empty. Touches go first to a gesture detector with its own listener, then to the
 * scale detector, then to drag handling, which also stops a ViewPager parent from paging while the
 * image is larger than the view.
 */
package com.quadanex.cleanrobot.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Arrays;

public class ScaleImageView2 extends AppCompatImageView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener {
    private Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private boolean canScrollX;
    private boolean canScrollY;
    private int lastPointerCount;
    private float lastY;
    private float lastX;
    private float initScale;
    private float maxScale;
    private float midScale;
    private GestureDetector gestureDetector;
    /**
     * Expected as {left, right, top, bottom} in drawable coordinates, which is how getMatrixRectF
     * and setEffectiveMap index it.
     */
    private int[] effectiveMap;
    private int effectiveWidth;
    private int effectiveHeight;
    private boolean singleFingerDrag;
    boolean pendingFlag;

    public ScaleImageView2(Context context) {
        this(context, null);
    }

    public ScaleImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 设置scaleType
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);

        gestureDetector = new GestureDetector(context, new ScaleImageGestureListener(this));

    }

    /**
     * Maps the effective rectangle through the current matrix into view coordinates; a new
     * rectangle is built on each call.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = drawMatrix;
        RectF rectF = new RectF();

        if (effectiveMap == null) {
            return rectF;
        }

        rectF.set(effectiveMap[0], effectiveMap[2], effectiveMap[1], effectiveMap[3]);
        matrix.mapRect(rectF);
        return rectF;
    }

    public float getScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // Only the x scale entry is read; every scale applied in this class is uniform, so it
        // matches the y scale.
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach so the fitting code runs only while the view
        // is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    private boolean layoutDone = false;

    @Override
    public void onGlobalLayout() {
        // The fit is applied once; returning before layoutDone is set when there is no drawable
        // lets a later layout pass try again.
        if (layoutDone) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        Log.i("RecordDetailFragment", "onGlobalLayout: width : " + width + " ,height " + height);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float intrinsicWidth = drawable.getIntrinsicWidth();
        float intrinsicHeight = drawable.getIntrinsicHeight();
        Log.i("RecordDetailFragment", "onGlobalLayout: dw  : " + intrinsicWidth + " ,dh " + intrinsicHeight);

        // Example: view 1000x500 and image 2000x400 give 0.5. Image 400x200 gives min(2.5,
        // 2.5)=2.5. A side that exactly equals the view's counts as fitting.
        float scale = 0.1f;
        if (intrinsicWidth > width && intrinsicHeight <= height) {
            scale = width * 1.0f / intrinsicWidth;
        }
        if (intrinsicHeight > height && intrinsicWidth <= width) {
            scale = height * 1.0f / intrinsicHeight;
        }
        // The four tests together cover every combination of the two sides, so the 0.1 default is
        // always replaced.
        if ((intrinsicWidth > width && intrinsicHeight > height)
                || (intrinsicWidth <= width && intrinsicHeight <= height)) {
            scale = Math.min(width * 1.0f / intrinsicWidth, height * 1.0f / intrinsicHeight);
        }
        Log.e("ScaleImageView2", "onGlobalLayout: scale： " + scale);
        initScale = scale;
        Log.e("ScaleImageView2", "onGlobalLayout: scale： " + effectiveWidth / width + " , " + effectiveHeight / height);
        // Mid and max zoom levels are fixed multiples of the fit scale: with a fit of 0.5 they are
        // 1.0 and 2.0.
        midScale = initScale * 2;
        maxScale = initScale * 4;
        // Centres the drawable, then scales about the view centre. Example: view 1000x500, image
        // 2000x400 translates by (-500, 50), then scaling by 0.5 around (500, 250) leaves it at x
        // 0..1000, y 150..350.
        float dx = getWidth() / 2 - intrinsicWidth / 2f;
        float dy = getHeight() / 2 - intrinsicHeight / 2f;
        if (drawMatrix != null) {
            drawMatrix.postTranslate(dx, dy);
            drawMatrix.postScale(initScale, initScale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(drawMatrix);
        }
        layoutDone = true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();


        if (getDrawable() == null) {
            return true;
        }

        RectF matrixRectF = getMatrixRectF();
        // Corners in the order left-top, left-bottom, right-bottom, right-top, matching the order
        // of the view corners in isMapPointInside.
        float[] mirror = {matrixRectF.left, matrixRectF.top, matrixRectF.left,
                matrixRectF.bottom, matrixRectF.right, matrixRectF.bottom, matrixRectF.right, matrixRectF.top};
        // When the corner test fails, only zooming in is refused.
        if (scaleFactor > 1.0f && ! isMapPointInside(mirror)){
            // Returning false tells the scale detector the event was not handled, so it keeps
            // accumulating the factor into later events instead of resetting it.
            return false;
        }

        //缩放小于最小且缩放参数小于1
        if (scaleFactor < 1.0f && scale < 0.5) {
            return false;
        }

        Log.e("ScaleImageView2", "onScale: scaleFactor: " + scaleFactor
                + " , mInitScale； " + initScale
                + " , scale； " + scale);

        Log.e("ScaleImageView2", "onScale: getMatrixRectF: " + getMatrixRectF());
        // Scaling about the pinch focus keeps the point between the fingers fixed on screen.
        drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());


        setImageMatrix(drawMatrix);


        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A consumed event skips scale detection and dragging, and its pointers are not tracked
        // for the next move.
        if (gestureDetector.onTouchEvent(event)) {
            //手势检测器已处理该事件
            return true;
        }
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Position is the centroid of all pointers; e.g. fingers at (100,0) and (300,200) give
        // (200,100).
        x = x / pointerCount;
        y = y / pointerCount;
        // When a finger lands or lifts the centroid jumps, so the last position is reset to avoid
        // a sudden translation; dragging is enabled only while exactly one pointer is down.
        if (lastPointerCount != pointerCount) {
            singleFingerDrag = pointerCount == 1;
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;
        float dx = 0, dy = 0;
        RectF matrixRectF = getMatrixRectF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 首次按下 图片超出控件时请求父View不拦截
                if ((matrixRectF.height() > getHeight() + 0.01) ||
                        matrixRectF.width() > getWidth() + 0.01) {
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动时 图片超出控件时请求父View不拦截
                if ((matrixRectF.height() > getHeight() + 0.01) ||
                        matrixRectF.width() > getWidth() + 0.01) {
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                if (singleFingerDrag && getDrawable() != null) {
                    // 记录滑动的距离
                    dx = x - lastX;
                    dy = y - lastY;
                    canScrollX = true;
                    canScrollY = true;
                    // Dragging happens only along axes where the effective image is no larger than
                    // the view; on a larger axis the step is dropped and that axis is also exempt
                    // from clamping.
                    if (matrixRectF.width() > getWidth()) {
                        canScrollX = false;
                        dx=0;
                    }
                    if (matrixRectF.height() > getHeight()) {
                        canScrollY = false;
                        dy=0;
                    }

                    drawMatrix.postTranslate(dx, dy);

                    // 移动之后，检查边界
                    clampTranslation(dx, dy);

                    setImageMatrix(drawMatrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the count makes the next press register as a pointer change, so it
                // starts from its own position.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * A null map clears the rectangle but leaves the previous effective width and height in place.
     */
    public void setEffectiveMap(int[] effectiveMap) {

        this.effectiveMap = effectiveMap;
        if (this.effectiveMap == null) {
            return;
        }

        effectiveWidth = this.effectiveMap[1] - this.effectiveMap[0];
        effectiveHeight = this.effectiveMap[3] - this.effectiveMap[2];
    }

    /**
     * Pushes the mapped rectangle back inside the view on each allowed axis; when both edges are
     * out, the bottom or right correction wins because it is assigned last. Example: view width
     * 1000, rect left -30 right 700 gives deltaX 30.
     */
    private void clampTranslation(float dx, float dy) {
        RectF rect = getMatrixRectF();
        float width = getWidth();
        float height = getHeight();

        float deltaX = 0;
        float deltaY = 0;
        if (rect.top < 0 && canScrollY) {
            deltaY = -rect.top;
        }

        if (rect.bottom > height && canScrollY) {
            deltaY = height - rect.bottom;
        }

        if (rect.left < 0 && canScrollX) {
            deltaX = -rect.left;
        }

        if (rect.right > width && canScrollX) {
            deltaX = width - rect.right;
        }
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Always accepting the start lets each pinch reach onScale.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Returns true when every corner lies within 0..width horizontally and 0..height vertically.
     * Example: in a 1000x500 view, corners at x 100 and 900, y 50 and 450 pass; a left edge of -5
     * fails.
     */
    public boolean isMapPointInside(float[] map) {

        Log.i("ScaleImageView2", "  isMapPointInside: "+ Arrays.toString(map));
        int width = getWidth();
        int height = getHeight();
        int[] div = {0, 0,
                0, height,
                width, height,
                width, 0};
        Log.i("ScaleImageView2", "  isMapPointInside: "+ Arrays.toString(div));
        return map[0] >= (div[0])
                && map[0] <= (div[0] + width)
                && map[1] >= (div[1])
                && map[1] <= (div[1]+height)
                && map[2] >= (div[2])
                && map[2] <= (div[2]+width)
                && map[3] <= (div[3])
                && map[1] >= (div[3]-height)
                && map[4] <= (div[4])
                && map[4] >= (div[4]-width)
                && map[5] <= (div[5])
                && map[5] >= (div[5]-height)
                && map[6] <= (div[6])
                && map[6] >= (div[6]-width)
                && map[7] >= (div[7])
                && map[7] <= (div[7]+height);


    }
}
