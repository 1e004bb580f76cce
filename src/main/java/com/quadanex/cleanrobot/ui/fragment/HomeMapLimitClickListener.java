/*
 * Handles adding a map, enforcing a limit of fewer than five maps in the adapter. Under the limit
 * it leaves edit mode and refreshes the map UI, then shows the stop-plan dialog while cleaning or
 * the history map otherwise. At the limit it only shows the size limit notice.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

import java.util.List;

class HomeMapLimitClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;
    
    HomeMapLimitClickListener(HomeFragment homeFragment,
            TextView editText,
            TextView addNewText,
            TextView doneText) {
        this.fragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
    public void onClick(View view) {
        List<CleanPlanInfo.MapInfo> mapList = this.fragment.mapListAdapter.getMapInfos();
        // With 4 maps the add flow runs; with 5 the notice shows. A null map list also shows the
        // notice instead of opening anything.
        if (mapList != null && mapList.size() < 5) {
            // Edit mode is cleared before either dialog opens, matching the reset in the cancel
            // listeners.
            this.editText.setVisibility(View.VISIBLE);
            this.addNewText.setVisibility(View.VISIBLE);
            this.doneText.setVisibility(View.GONE);
            this.fragment.mapListAdapter.setEditMode(false);
            this.fragment.mapListAdapter.notifyDataSetChanged();
            this.fragment.refreshMapUi();
            if (this.fragment.isCleaning()) {
                this.fragment.showStopPlanDialog();
            } else {
                this.fragment.showHistoryMap();
            }
        } else {
            LoadingManager.getInstance().showLoading(fragment.context.getString(R.string.home_map_size_limit));
        }
    }
}
