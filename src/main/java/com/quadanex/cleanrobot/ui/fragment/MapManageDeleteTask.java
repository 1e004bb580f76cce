/*
 * Runnable run after a map delete response: it shows the success message, and when the response's
 * ctrl_type is 2 it removes the selected map from the local list, updates the adapter and view,
 * and returns the pager to page 0.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class MapManageDeleteTask implements Runnable {
    final MapManageFragment mapManageFragment;

    MapManageDeleteTask(MapManageFragment mapManageFragment) {
        this.mapManageFragment = mapManageFragment;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.mapManageFragment.context.getString(R.string.successfully));
        try {
            if (this.mapManageFragment.response.getInfo().get("ctrl_type").getAsInt() == 2) {
                // The index check keeps remove in range; with 3 maps and selectedIndex 3 nothing
                // is removed and only the view is refreshed.
                if (this.mapManageFragment.mapList != null && !this.mapManageFragment.mapList.isEmpty() && this.mapManageFragment.selectedIndex < this.mapManageFragment.mapList.size()) {
                    this.mapManageFragment.mapList.remove(this.mapManageFragment.selectedIndex);
                    this.mapManageFragment.adapter.setMaps(this.mapManageFragment.mapList);
                    this.mapManageFragment.adapter.notifyDataSetChanged();
                    this.mapManageFragment.updateView();
                    if (this.mapManageFragment.mapList.size() > 0) {
                        // The pager goes back to page 0 only when maps remain after the removal.
                        this.mapManageFragment.viewPager.setCurrentItem(0);
                        return;
                    }
                    return;
                }
                this.mapManageFragment.updateView();
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException("MapManageFragment", "MapIdSelectMapPlan Exception", e);
        }
    }
}
