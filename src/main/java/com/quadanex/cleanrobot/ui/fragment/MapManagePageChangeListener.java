/*
 * Pager listener that keeps the fragment's selectedIndex in step with the visible page;
 * MapManageDeleteTask later removes the map at that index. The scroll callbacks do nothing.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.support.v4.view.ViewPager;

import com.dorrorix.util.RobotLog;

/**
 * 页面选择监听器
 * 处理页面切换事件
 */
class MapManagePageChangeListener implements ViewPager.OnPageChangeListener {
    final MapManageFragment mapManageFragment;

    MapManagePageChangeListener(MapManageFragment mapManageFragment) {
        this.mapManageFragment = mapManageFragment;
    }

    @Override
    public void onPageSelected(int position) {
        RobotLog.info("MapManageFragment", "onPageSelected -> position : " + position + ", mMapList : " + String.valueOf(this.mapManageFragment.mapList));
        // The index is stored before updateView so the refreshed view reads the newly selected
        // page.
        this.mapManageFragment.selectedIndex = position;
        this.mapManageFragment.updateView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
