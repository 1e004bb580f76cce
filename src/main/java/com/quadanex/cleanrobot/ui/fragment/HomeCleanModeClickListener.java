package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler for one clean-mode option; the index and the three text views are fixed when the
 * listener is built.
 */
class HomeCleanModeClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final int index;
    final TextView titleView;
    final TextView subtitleView;
    final TextView detailView;

    HomeCleanModeClickListener(HomeFragment fragment, int i, TextView textView, TextView textView2, TextView textView3) {
        this.fragment = fragment;
        this.index = i;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.detailView = textView3;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view2) {
        // Cleaning is stopped first, so the mode display changes only after the stop request.
        this.fragment.stopClean(this.fragment.activity);
        this.fragment.onPlanItemClick(this.index, this.titleView, this.subtitleView, this.detailView);
    }
}
