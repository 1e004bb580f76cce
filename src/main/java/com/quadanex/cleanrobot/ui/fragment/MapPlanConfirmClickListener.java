/*
 * Sends native command 3010 with the recorded device id and "0", then marks the plan at position
 * selected for mapType. It then either opens the clean plan activity for that plan or shows the
 * loading dialog with its default timeout, depending on startCleaning.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.bean.SelectInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppState;

import java.util.List;

class MapPlanConfirmClickListener implements View.OnClickListener {
    final MapPlanSelectFragment fragment;
    final int position;
    final int mapType;
    final boolean startCleaning;
    
    MapPlanConfirmClickListener(MapPlanSelectFragment mapPlanSelectFragment,
            int posiotion, int mapType,
            boolean startCleaning) {
        this.fragment = mapPlanSelectFragment;
        this.position = posiotion;
        this.mapType = mapType;
        this.startCleaning = startCleaning;
    }
    @Override
    public void onClick(View view) {
        // The parameter list comes from the dispatcher singleton, and the values are appended in
        // order: the device id as a decimal string, then "0".
        List<String> lstStr = NativeCallDispatcher.getInstance().getParamsList();
        lstStr.add(""
                + AppState.recordId);
        lstStr.add("0");
        NativeCallDispatcher.getInstance().invokeNative(fragment.context,
                3010, lstStr);
        this.fragment.selectPlanItem(position, mapType);
        // The SelectInfo at position supplies the id and name for a new RoomCleanPlan. The
        // activity opens with the fragment's mapName, mode 2 and the global map bytes from
        // mapHelper. Position must be a valid index into selectList, or get throws.
        if (startCleaning) {
            int id = ((SelectInfo) fragment.selectList.get(position))
                    .getId();
            String name = ((SelectInfo) fragment.selectList.get(position))
                    .getName();
            CleanPlanInfo.RoomCleanPlan roomCleanPlan = new CleanPlanInfo.RoomCleanPlan(
                    id, name);
            fragment.openCleanPlanActivity(
                    fragment.mapName,
                    roomCleanPlan,
                    2,
                    fragment.mapHelper.getGlobalInfoBytes());
        } else {
            // Without startCleaning, the screen waits on the loading dialog with its default
            // timeout.
            this.fragment.showLoadingWithDefaultTimeout();
        }
    }
}
