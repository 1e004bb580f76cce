package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.quadanex.cleanrobot.adapter.MapListAdapter;

class HomeMapListListener implements MapListAdapter.MapActionListener {
    final HomeFragment homeFragment;
    final TextView titleView;
    final TextView summaryView;
    final TextView emptyView;

    HomeMapListListener(HomeFragment homeFragment, TextView titleView, TextView summaryView, TextView emptyView) {
        this.homeFragment = homeFragment;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.emptyView = emptyView;
    }

    /**
     * Leaves edit mode and restores the headers before asking to confirm deletion of mapHeadId.
     */
    @Override
    public void onDelete(int mapHeadId) {
        this.titleView.setVisibility(View.VISIBLE);
        this.summaryView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.homeFragment.mapListAdapter.setEditMode(false);
        this.homeFragment.mapListAdapter.notifyDataSetChanged();
        this.homeFragment.refreshMapUi();
        this.homeFragment.showDeleteMapDialog(mapHeadId);
    }
}
