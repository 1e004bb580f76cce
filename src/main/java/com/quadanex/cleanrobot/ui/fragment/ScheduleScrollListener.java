/*
 * Listener that tells the shared ImageLoadController when the user starts dragging the list by
 * finger.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.AbsListView;

import com.quadanex.cleanrobot.view.ImageLoadController;

/* 滚动监听 */
class ScheduleScrollListener implements AbsListView.OnScrollListener {
    final ScheduleFragment scheduleFragment;

    ScheduleScrollListener(ScheduleFragment scheduleFragment) {
        this.scheduleFragment = scheduleFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only finger drags reach the controller; fling and idle states, like every onScroll call,
        // are ignored.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            ImageLoadController.getInstance().onTouchScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
