/*
 * Replaces the fragment's map list with the given maps and rebuilds the selectable rows from it.
 * The selected id comes from the map helper's current map head. The selected map gets the default
 * map name when its own name is empty, and its row is checked. Afterwards the adapter is
 * refreshed, message 0 is removed from the handler and the loading dialog closes.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.SelectInfo;

import java.util.List;

class MapListUpdateRunnable implements Runnable {
    final MapPlanSelectFragment fragment;
    final List mapList;

    MapListUpdateRunnable(MapPlanSelectFragment fragment, List list) {
        this.fragment = fragment;
        this.mapList = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.fragment.mapInfos != null) {
            this.fragment.mapInfos.clear();
        }
        this.fragment.mapInfos = this.mapList;
        this.fragment.selectedId = this.fragment.mapHelper.getMapHeadId();
        if (this.mapList != null && this.mapList.size() > 0) {
            for (CleanPlanInfo.MapInfo mapInfo : (List<CleanPlanInfo.MapInfo>) this.mapList) {
                // Example: with selected id 5 and map 5 unnamed, map 5 receives the localized
                // default map name.
                if (mapInfo.getMapHeadId() == this.fragment.selectedId && TextUtils.isEmpty(mapInfo.getMapName())) {
                    mapInfo.setMapName(this.fragment.context.getString(R.string.home_map_name));
                }
            }
        }
        Log.e("Robot/MapPlanSelectFrag", "   onUpdateMapList-->> " + (this.mapList == null ? 0 : this.mapList.size()) + " , " + String.valueOf(this.mapList));
        if (this.fragment.selectList != null) {
            this.fragment.selectList.clear();
        }
        // The null check in the loop condition makes a null map list produce no rows.
        for (int i = 0; this.fragment.mapInfos != null && i < this.fragment.mapInfos.size(); i++) {
            CleanPlanInfo.MapInfo mapInfo2 = (CleanPlanInfo.MapInfo) this.fragment.mapInfos.get(i);
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setName(mapInfo2.getMapName());
            selectInfo.setId(mapInfo2.getMapHeadId());
            if (this.fragment.selectedId == mapInfo2.getMapHeadId()) {
                selectInfo.setChecked(true);
            }
            // When the selected id is 0, no rows are added at all, so the list stays empty.
            if (this.fragment.selectedId != 0) {
                this.fragment.selectList.add(selectInfo);
            }
        }
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.handler.removeMessages(0);
        this.fragment.dismissLoadingDialog();
    }
}
