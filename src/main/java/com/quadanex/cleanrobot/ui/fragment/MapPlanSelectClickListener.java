/*
 * Click handler for one entry in the map plan selection list. It sends native call 3010 with the
 * record id and 0 on every click, marks the chosen plan and sub item in the fragment, and shows
 * the loading dialog with its default timeout. When built with withName set, it also opens the
 * clean plan screen under the chosen entry's name with an empty room plan.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.bean.SelectInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppState;

import java.util.List;

class MapPlanSelectClickListener implements View.OnClickListener {
    final MapPlanSelectFragment mapPlanSelectFragment;
    final int planIndex;
    final int subIndex;
    final boolean withName;

    MapPlanSelectClickListener(MapPlanSelectFragment mapPlanSelectFragment, int planIndex, int subIndex, boolean withName) {
        this.mapPlanSelectFragment = mapPlanSelectFragment;
        this.planIndex = planIndex;
        this.subIndex = subIndex;
        this.withName = withName;
    }

    @Override
    public void onClick(final View v) {
        // The dispatcher's params list is filled in order: record id as a string, then 0.
        List params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        params.add("0");
        NativeCallDispatcher.getInstance().invokeNative(this.mapPlanSelectFragment.context, 3010, params);
        this.mapPlanSelectFragment.selectMapItem(this.planIndex, this.subIndex);
        this.mapPlanSelectFragment.showLoadingWithDefaultTimeout();
        if (this.withName) {
            ((SelectInfo) this.mapPlanSelectFragment.selectList.get(this.planIndex)).getId();
            String name = ((SelectInfo) this.mapPlanSelectFragment.selectList.get(this.planIndex)).getName();
            // The empty room plan is built with 1 and an empty name before being handed to the
            // plan screen.
            CleanPlanInfo.RoomCleanPlan empty = new CleanPlanInfo.RoomCleanPlan(1, "");
            this.mapPlanSelectFragment.openCleanPlanActivity(name, empty, 1, null);
        }
    }
}
