package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.quadanex.cleanrobot.adapter.CleanPlanAdapter;

class HomeStatusListener implements CleanPlanAdapter.PlanDeleteCallback {
    final TextView firstView;
    final TextView secondView;
    final TextView hiddenView;
    final HomeFragment homeFragment;

    HomeStatusListener(HomeFragment homeFragment, TextView textViewY, TextView textViewN, TextView cancelText) {
        this.homeFragment = homeFragment;
        firstView = textViewY;
        secondView = textViewN;
        hiddenView = cancelText;
    }

    /**
     * Switches the two text views on and the third off, takes the plan list out of edit mode and
     * redraws it, refreshes the screen, then asks to confirm deleting the plan at this index.
     */
    @Override
    public void onPlanDelete(int index) {
        firstView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.VISIBLE);
        hiddenView.setVisibility(View.GONE);
        homeFragment.planListAdapter.setEditMode(false);
        homeFragment.planListAdapter.notifyDataSetChanged();
        homeFragment.refreshUiData();
        homeFragment.showDeletePlanDialog(index);
    }
}
