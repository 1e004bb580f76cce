/*
 * Runnable that applies a newly received map list to the home screen. It starts polling, stores
 * the list on the fragment and requests clean records, then picks the title for the current map:
 * the default name when the head id is 0, the list is null or empty, or the matching map has an
 * empty name, and otherwise the matching map's own name. Finally it hands the list and current
 * head id to the map adapter, resizes the list view and redraws it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

import java.util.Iterator;
import java.util.List;

class HomeMapListUpdateTask implements Runnable {
    final HomeFragment homeFragment;
    final List mapList;

    HomeMapListUpdateTask(HomeFragment homeFragment, List list) {
        this.homeFragment = homeFragment;
        this.mapList = list;
    }

    @Override
    public void run() {
        this.homeFragment.startPolling(16384);
        this.homeFragment.mapInfoList = this.mapList;
        NativeCaller.GetdeviceCleanRecords();
        int mapHeadId = this.homeFragment.mapController.getMapHeadId();
        // currentMapName starts at the default and is replaced only when a named match is found
        // below.
        this.homeFragment.currentMapName = this.homeFragment.context.getString(R.string.home_map_name);
        // Head id 0 takes the default name without searching the list.
        if (mapHeadId == 0) {
            this.homeFragment.mapNameText.setText(this.homeFragment.context.getString(R.string.home_map_name));
        } else if (this.mapList != null && this.mapList.size() > 0) {
            Iterator it = this.mapList.iterator();
            // The loop does not stop at the first match, so if two maps share the id the last one
            // sets the text; when none matches, mapNameText is not set in this pass.
            while (it.hasNext()) {
                CleanPlanInfo.MapInfo mapInfo = (CleanPlanInfo.MapInfo) it.next();
                if (mapInfo.getMapHeadId() == mapHeadId) {
                    if (TextUtils.isEmpty(mapInfo.getMapName())) {
                        this.homeFragment.mapNameText.setText(this.homeFragment.context.getString(R.string.home_map_name));
                    } else {
                        this.homeFragment.currentMapName = mapInfo.getMapName();
                        this.homeFragment.mapNameText.setText(mapInfo.getMapName());
                    }
                }
            }
        } else {
            this.homeFragment.mapNameText.setText(this.homeFragment.context.getString(R.string.home_map_name));
        }
        this.homeFragment.startMarquee(this.homeFragment.mapNameText);
        this.homeFragment.mapListAdapter.setMapInfos(this.mapList, mapHeadId);
        if (this.mapList != null) {
            Log.e("HomeFragment", "   onUpdateMapList-->> " + this.mapList.size() + " , " + this.mapList.toString());
        }
        // The height is recomputed only for a non-empty list while the fragment still has an
        // activity.
        if (this.mapList != null && this.mapList.size() > 0 && this.homeFragment.activity != null) {
            this.homeFragment.setMapListHeight(this.homeFragment.mapListView);
        }
        this.homeFragment.mapListAdapter.notifyDataSetChanged();
    }
}
