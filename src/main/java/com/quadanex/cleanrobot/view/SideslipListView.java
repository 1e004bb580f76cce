/*
 * onInterceptTouchEvent records the down point and the row under it, and takes the gesture once a
 * move is mostly sideways and beyond the touch slop. onTouchEvent then moves that row's front view
 * through its translation and, on lift, snaps it open or closed. openView is the state shared by
 * both methods and closeMenu. A row can be swiped only if it is a ViewGroup with more than one
 * child.
 */
package com.quadanex.cleanrobot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows open a menu with a sideways swipe. A row's first child is the menu, lying
 * under its last child, which slides left by the menu's width. One row is open at a time.
 */
public class SideslipListView extends ListView {
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * This is the swipeable row under the current down, or null. onTouchEvent acts only while it
     * is set.
     */
    private ViewGroup touchRow;
    /**
     * This is the front view left translated open, or null when every row is closed.
     */
    private View openView;

    public SideslipListView(Context context) {
        this(context, null);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMenuClosed() {
        return openView == null;
    }

    public void closeMenu() {
        if (openView != null) {
            openView.setTranslationX(0);
            openView = null;
        }
    }

    private View frontOf(ViewGroup row) {
        return row.getChildAt(row.getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, so the first visible position is
                // subtracted to get the index among the children that are laid out.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchRow = child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1 ? (ViewGroup) child : null;
                // A touch on another row closes the open one.
                if (openView != null && (touchRow == null || frontOf(touchRow) != openView))
                    closeMenu();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Taking the gesture needs a row and a move that is wider than the slop and wider
                // than it is tall, so vertical drags still scroll the list.
                if (touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchRow != null) {
            View front = frontOf(touchRow);
            int menuWidth = touchRow.getChildAt(0).getWidth();
            float dx = ev.getX() - downX;
            boolean swiping = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (swiping) {
                        // An open row starts from minus the menu width, so a rightward drag closes
                        // it. Example: with a menu of 200 and an open row, dx 50 gives a
                        // translation of -150, clamped into -200..0.
                        float start = front == openView ? -menuWidth : 0;
                        front.setTranslationX(Math.max(-menuWidth, Math.min(0, start + dx)));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // This is cleared on up or cancel, so later events fall through to the
                    // ListView until the next down picks a row.
                    touchRow = null;
                    if (swiping) {
                        // Past half the menu's width the row stays open, otherwise it closes.
                        if (front.getTranslationX() < -menuWidth / 2f) {
                            // Example: with a menu of 200, a translation of -120 is below -100, so
                            // the row snaps to -200 and becomes openView. Any other open row was
                            // already closed at the down.
                            front.setTranslationX(-menuWidth);
                            openView = front;
                        } else {
                            front.setTranslationX(0);
                            if (openView == front)
                                openView = null;
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
