/*
 * Lets a RobotDelView be swiped through ViewDragHelper. Only the front child is captured, and its
 * left edge is kept between minus backWidth and 0. Each move shifts the back child by the same dx,
 * so the two children stay side by side. Reaching either end sets the view's state, and only a
 * change of state is reported to ImageLoadController and the swipe listener.
 */
package com.quadanex.cleanrobot.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * Drags the front child of a RobotDelView between 0 and minus the back child's width, moves the
 * back child with it, and settles open or closed when the finger lifts.
 */
class RobotDelDragCallback extends ViewDragHelper.Callback {
    final RobotDelView view;

    RobotDelDragCallback(RobotDelView view) {
        this.view = view;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child == view.frontView;
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return view.backWidth;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Example: with backWidth 120, a drag to left -150 is held at -120, and a drag to 30 is
        // held at 0.
        return Math.max(-view.backWidth, Math.min(0, left));
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        view.backView.offsetLeftAndRight(dx);
        // The old state is kept so that the controller and listener are told once per change, not
        // on every move that ends at 0 or at -backWidth.
        RobotDelView.SwipeState state = view.state;
        if (left == 0) {
            view.state = RobotDelView.SwipeState.Close;
        } else if (left == -view.backWidth) {
            view.state = RobotDelView.SwipeState.Open;
        }
        if (state != view.state) {
            if (view.state == RobotDelView.SwipeState.Open) {
                ImageLoadController.getInstance().onOpened(view);
                if (view.swipeListener != null) view.swipeListener.onSwipeOpened(view.getTag());
            } else {
                ImageLoadController.getInstance().onClosed(view);
                if (view.swipeListener != null) view.swipeListener.onSwipeClosed(view.getTag());
            }
        }
        view.invalidate();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // Any leftward fling opens the row and any rightward one closes it. With no fling, the row
        // must be past half the width: with backWidth 120 the bound is -60, so a left of -70 opens
        // and -50 closes.
        if (xvel < 0 || (xvel == 0 && view.frontView.getLeft() < -view.backWidth / 2)) {
            view.open();
        } else {
            view.close();
        }
    }
}
