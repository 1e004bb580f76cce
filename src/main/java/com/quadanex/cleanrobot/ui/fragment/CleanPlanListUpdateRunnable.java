/*
 * Rebuilds the plan-selection rows from a fresh list of room clean plans. It swaps the fragment's
 * plan list for the new one and shows the add button only while there are fewer than ten plans.
 * Each plan becomes a selectable row, checked when its id matches the selected id. Then the
 * adapter is refreshed, any pending message 0 is removed from the handler and the loading dialog
 * closes.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;
import android.view.View;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.SelectInfo;

import java.util.List;

class CleanPlanListUpdateRunnable implements Runnable {
    final MapPlanSelectFragment fragment;
    final List planList;
    final int selectedPlanId;

    CleanPlanListUpdateRunnable(MapPlanSelectFragment fragment, List list, int i) {
        this.fragment = fragment;
        this.planList = list;
        this.selectedPlanId = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        // A null list leaves the current rows, the pending message and the loading dialog exactly
        // as they are.
        if (this.planList == null) {
            return;
        }
        Log.e("Robot/MapPlanSelectFrag", "   onUpdateCleanPlanList-->> " + this.planList.size() + " , " + this.planList.toString());
        // Both fragment lists must already exist; otherwise nothing is rebuilt and the dialog
        // stays open.
        if (this.fragment.selectList == null || this.fragment.roomPlans == null) {
            return;
        }
        this.fragment.selectList.clear();
        this.fragment.roomPlans.clear();
        this.fragment.roomPlans = this.planList;
        // The add button shows for up to 9 plans and hides from 10 on.
        if (this.planList.size() < 10) {
            this.fragment.addImage.setVisibility(View.VISIBLE);
        } else {
            this.fragment.addImage.setVisibility(View.GONE);
        }
        for (int i = 0; i < this.fragment.roomPlans.size(); i++) {
            CleanPlanInfo.RoomCleanPlan roomCleanPlan = (CleanPlanInfo.RoomCleanPlan) this.fragment.roomPlans.get(i);
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setId(roomCleanPlan.getRoomCleanPlanId());
            if (this.selectedPlanId == roomCleanPlan.getRoomCleanPlanId()) {
                selectInfo.setChecked(true);
            }
            // Plan id 1 is shown with the localized whole-home label instead of its stored plan
            // name.
            if (roomCleanPlan.getRoomCleanPlanId() == 1) {
                selectInfo.setName(this.fragment.context.getString(R.string.home_whole_cleaning));
            } else {
                selectInfo.setName(roomCleanPlan.getPlanName());
            }
            this.fragment.selectList.add(selectInfo);
        }
        this.fragment.adapter.notifyDataSetChanged();
        // Any pending what-0 message on the fragment's handler is dropped before the dialog is
        // closed.
        this.fragment.handler.removeMessages(0);
        this.fragment.dismissLoadingDialog();
    }
}
