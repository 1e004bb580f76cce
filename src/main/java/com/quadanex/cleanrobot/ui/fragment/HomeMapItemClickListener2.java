package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;

/**
 * Routes a tap on the plan list. While cleaning, the choice goes through a stop confirmation;
 * otherwise it is applied directly.
 */
class HomeMapItemClickListener2 implements AdapterView.OnItemClickListener {
    final HomeFragment homeFragment;
    final TextView titleView;
    final TextView summaryView;
    final TextView emptyView;

    HomeMapItemClickListener2(HomeFragment homeFragment, TextView titleView, TextView summaryView, TextView emptyView) {
        this.homeFragment = homeFragment;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.emptyView = emptyView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RobotLog.info("HomeFragment", "onItemClick : " + position);
        // UI data is refreshed on every tap, before the cleaning check picks a branch.
        this.homeFragment.refreshUiData();
        if (this.homeFragment.isCleaning()) {
            this.homeFragment.confirmStopForPlan(position, this.titleView, this.summaryView, this.emptyView);
        } else {
            this.homeFragment.onPlanItemClick(position, this.titleView, this.summaryView, this.emptyView);
        }
    }
}
