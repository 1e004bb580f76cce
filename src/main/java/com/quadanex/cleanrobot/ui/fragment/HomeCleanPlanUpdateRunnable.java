/*
 * Refreshes the home screen's plan list from the given room clean plans. It first resets the plan
 * name label to the whole-home text, then copies every plan into a new list. For the plan whose id
 * matches the selected id, it also draws the grid map and sets the label. The copy goes to the
 * plan adapter; when it is empty, map entries with head id 0 are dropped from the map list.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;

import java.util.ArrayList;
import java.util.List;

class HomeCleanPlanUpdateRunnable implements Runnable {
    final HomeFragment fragment;
    final List planList;
    final int selectedPlanId;

    HomeCleanPlanUpdateRunnable(HomeFragment fragment, List list, int i) {
        this.fragment = fragment;
        this.planList = list;
        this.selectedPlanId = i;
    }

    @Override
    public void run() {
        // Polling starts before the null check, so it runs even when no plan list arrives.
        this.fragment.startPolling(16384);
        this.fragment.planNameText.setText(this.fragment.context.getString(R.string.home_whole_cleaning));
        ArrayList arrayList = new ArrayList();
        if (this.planList == null) {
            return;
        }
        for (CleanPlanInfo.RoomCleanPlan roomCleanPlan : (List<CleanPlanInfo.RoomCleanPlan>) this.planList) {
            int roomCleanPlanId = roomCleanPlan.getRoomCleanPlanId();
            if (roomCleanPlanId == this.selectedPlanId) {
                this.fragment.updateGridMap(roomCleanPlan, this.selectedPlanId);
                // Plan id 1 shows the whole-home label rather than its stored name.
                if (roomCleanPlanId == 1) {
                    this.fragment.planNameText.setText(this.fragment.context.getString(R.string.home_whole_cleaning));
                } else {
                    this.fragment.planNameText.setText(roomCleanPlan.getPlanName());
                }
            }
            arrayList.add(roomCleanPlan);
        }
        this.fragment.startMarquee(this.fragment.planNameText);
        this.fragment.planListAdapter.setPlans(arrayList, this.selectedPlanId);
        if (arrayList.size() > 0 && this.fragment.activity != null) {
            this.fragment.setPlanListHeight(this.fragment.planListView);
        }
        if (arrayList.size() == 0) {
            // The loop runs backwards so that removing an entry does not shift the indexes still
            // to be visited.
            for (int i = this.fragment.mapInfoList.size() - 1; i >= 0; i--) {
                if (((CleanPlanInfo.MapInfo) this.fragment.mapInfoList.get(i)).getMapHeadId() == 0) {
                    this.fragment.mapInfoList.remove(i);
                    this.fragment.mapListAdapter.notifyDataSetChanged();
                    this.fragment.setMapListHeight(this.fragment.mapListView);
                }
            }
        }
        this.fragment.planListAdapter.notifyDataSetChanged();
        Log.e("HomeFragment", "   onUpdateCleanPlanList-->> " + arrayList.size() + " , " + arrayList.toString());
    }
}
