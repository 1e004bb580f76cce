/*
 * Item click listener for the home plan list that forwards the tapped position and the three
 * header TextViews to the fragment, so whichever path runs can restore the header buttons
 * afterwards.
 */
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
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;

    HomeMapItemClickListener2(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        this.homeFragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RobotLog.info("HomeFragment", "onItemClick : " + position);
        // UI data is refreshed on every tap, before the cleaning check chooses a path.
        this.homeFragment.refreshUiData();
        // The position is passed on unchanged to either method, so tapping the third row passes 2
        // whether or not a clean is running.
        if (this.homeFragment.isCleaning()) {
            this.homeFragment.confirmStopForPlan(position, this.editText, this.addNewText, this.doneText);
        } else {
            this.homeFragment.onPlanItemClick(position, this.editText, this.addNewText, this.doneText);
        }
    }
}
