/*
 * Click handler for adding a map, capped at five maps: under the cap it refreshes the map UI and
 * opens the history map view, otherwise it shows the size-limit message.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

import java.util.List;

class HomeAddMapClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    HomeAddMapClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        List<CleanPlanInfo.MapInfo> mapInfoList = this.homeFragment.mapListAdapter.getMapInfos();
        // A null list counts as empty; 4 maps opens the history view while 5 shows the limit text.
        if (mapInfoList == null || mapInfoList.size() < 5) {
            this.homeFragment.refreshMapUi();
            this.homeFragment.showHistoryMap();
            return;
        }
        LoadingManager.getInstance().showLoading(this.homeFragment.context.getString(R.string.home_map_size_limit));
    }
}
