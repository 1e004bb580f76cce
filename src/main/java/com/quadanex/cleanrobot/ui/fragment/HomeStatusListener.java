package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.quadanex.cleanrobot.adapter.CleanPlanAdapter;

class HomeStatusListener implements CleanPlanAdapter.PlanDeleteCallback {
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;
    final HomeFragment homeFragment;

    HomeStatusListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        this.homeFragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }

    /**
     * Switches Edit and Add new on and Done off, takes the plan list out of edit mode and redraws
     * it, refreshes the screen, then asks to confirm deleting the plan at this index.
     */
    @Override
    public void onPlanDelete(int index) {
        editText.setVisibility(View.VISIBLE);
        addNewText.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.GONE);
        homeFragment.planListAdapter.setEditMode(false);
        homeFragment.planListAdapter.notifyDataSetChanged();
        homeFragment.refreshUiData();
        homeFragment.showDeletePlanDialog(index);
    }
}
