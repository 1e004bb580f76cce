/*
 * Pauses ImageLoadController when the list enters touch scrolling. It does not resume loading
 * itself and ignores scroll positions.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.AbsListView;

import com.quadanex.cleanrobot.view.ImageLoadController;

class RecordScrollListener implements AbsListView.OnScrollListener {
    final RecordFragment fragment;

    RecordScrollListener(RecordFragment recordFragment) {
        this.fragment = recordFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL. Idle (0) and fling (2) do nothing here.
        if (i == 1) {
            ImageLoadController.getInstance().pauseLoading();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }
}
