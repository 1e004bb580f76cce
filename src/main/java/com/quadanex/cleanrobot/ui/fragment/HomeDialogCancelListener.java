package com.quadanex.cleanrobot.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * On dialog cancel, leaves plan edit mode and puts the title, summary and empty views back to
 * normal visibility.
 */
class HomeDialogCancelListener implements DialogInterface.OnCancelListener {
    final HomeFragment homeFragment;
    final TextView titleView;
    final TextView summaryView;
    final TextView emptyView;

    HomeDialogCancelListener(HomeFragment homeFragment, TextView titleView, TextView summaryView, TextView emptyView) {
        this.homeFragment = homeFragment;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.emptyView = emptyView;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.homeFragment.planListAdapter.setEditMode(false);
        // Needed so the rows redraw without their edit controls.
        this.homeFragment.planListAdapter.notifyDataSetChanged();
        this.titleView.setVisibility(View.VISIBLE);
        this.summaryView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.homeFragment.refreshUiData();
    }
}
