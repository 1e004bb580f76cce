package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

class HomeEditModeClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;
    final TextView titleView;
    final TextView summaryView;
    final TextView emptyView;

    HomeEditModeClickListener(HomeFragment homeFragment, TextView titleView, TextView summaryView, TextView emptyView) {
        this.homeFragment = homeFragment;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.emptyView = emptyView;
    }

    @Override
    public void onClick(View view) {
        // Enters edit mode: hides the title, shows the summary and empty views, and redraws the
        // list.
        this.titleView.setVisibility(View.GONE);
        this.summaryView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.homeFragment.mapListAdapter.setEditMode(true);
        this.homeFragment.mapListAdapter.notifyDataSetChanged();
    }
}
