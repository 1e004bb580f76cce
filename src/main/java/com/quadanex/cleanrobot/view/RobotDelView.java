/*
 * A two-child swipe row: the first child is the face, laid out at the origin, and the second is
 * laid out immediately to its right. A ViewDragHelper drives dragging through a separate callback
 * object, and open and close animate the face's left edge to minus the back child's width or back
 * to 0, with computeScroll advancing the animation each frame. Before intercepting or handling a
 * touch, the view asks the shared ImageLoadController whether it may swipe; if not, it consumes
 * the gesture instead.
 */
package com.quadanex.cleanrobot.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RobotDelView extends FrameLayout {

    private ViewDragHelper dragHelper;


    SwipeState state = SwipeState.Close;
    private int frontHeight, backHeight;
    int frontWidth, backWidth;
    private float downX;
    private float downY;

    View frontView;
    View backView;

    /**
     * 只有这两种打开状态，没有正在打开和关闭
     */
    enum SwipeState {
        Open, Close;
    }

    SwipeStateListener swipeListener;

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * initDragHelper creates the helper with it.
     */
    private ViewDragHelper.Callback dragCallback = new RobotDelDragCallback(this);

    public RobotDelView(Context context) {
        this(context, null);
    }

    public RobotDelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotDelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper =   ViewDragHelper.create(this, dragCallback);
    }

    /**
     * 平滑返回主页，只移动frontView
     */
    public void close() {
        dragHelper.smoothSlideViewTo(frontView, 0, frontView.getTop());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 平滑弹出条目， 只移动frontView
     */
    public void open() {
        // Example: with a back child 200 px wide the face's left edge settles at -200, keeping its
        // current top.
        dragHelper.smoothSlideViewTo(frontView, -backWidth, frontView.getTop());
        ViewCompat.postInvalidateOnAnimation(this);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        //滑动未结束时继续刷新
        if (dragHelper.continueSettling(true)) {
            // Each frame posts another invalidate while the helper is still settling, which keeps
            // computeScroll running until the slide ends.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 当xml解析结束时。。。
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 必须包裹2个子控件，且顺序是：正面是第一个，按钮是第二个
        frontView = getChildAt(0);
        backView = getChildAt(1);
    }

    public void setOnSwipeStateChangeListener(SwipeStateListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //事件交给滑动帮助类，
        boolean intercept = dragHelper.shouldInterceptTouchEvent(event);
        // When swiping is not allowed, the controller closes whichever view it tracks as opened
        // and this view claims the gesture so its children do not get it.
        if (!ImageLoadController.getInstance().canSwipe(this)) {
            ImageLoadController.getInstance().closeOpenedView();
            intercept = true;
        }
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are ignored; children are placed from sizes captured in
        // onSizeChanged, which the framework calls before onLayout when this view's size changes.
        frontView.layout(0, 0, frontWidth, frontHeight);
        backView.layout(frontView.getRight(), 0, frontView.getRight() + backWidth, backHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes are read only here, so a child whose measured size changes while this view keeps
        // its own size is still laid out with the old values.
        frontHeight = frontView.getMeasuredHeight();
        frontWidth = frontView.getMeasuredWidth();
        backHeight = backView.getMeasuredHeight();
        backWidth = backView.getMeasuredWidth();
    }

    /**
     * 防止与上下滑动冲突：手指移动时比较左右和上下移动的距离，决定是否请求父控件不拦截事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ImageLoadController.getInstance().canSwipe(this)){
            // When swipes are blocked, the whole gesture is consumed and the parent is told not to
            // intercept, so neither parent scrolling nor dragging happens.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }

        switch (event.getAction()) {
            // 0 and 2 are the values of ACTION_DOWN and ACTION_MOVE; the raw action is compared,
            // so events for extra fingers skip this switch and go straight to the helper.
            case 0://down
                downX = event.getX();
                downY = event.getY();
                break;
            case 2://move
                float moveX = event.getX();
                float moveY = event.getY();
                float dx = moveX - downX;
                float dy = moveY - downY;
                //左右移动的距离大于上下移动的距离
                if (Math.abs(dx) > Math.abs(dy)) {
                     requestDisallowInterceptTouchEvent(true);//父控件不再拦截事件
                }
                // The reference point moves with every MOVE, so the horizontal versus vertical
                // test compares each step, not the total since the press. Example: a step of dx
                // 12, dy 5 stops the parent from intercepting.
                downX = moveX;
                downY = moveY;
                break;
        }

        //把事件交给滑动处理类，自己处理
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * 滑动状态变化回调
     */
    public interface SwipeStateListener {
        void onSwipeOpened(Object o);
        void onSwipeClosed(Object o);
    }
}
