/*
 * Loads a history map onto the robot when its row is tapped. If a map with the same id is already
 * among the fragment's map heads, a toast says so and nothing is sent. Otherwise the map id and
 * task id go to the native call behind a 20-second loading timeout.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.view.CommonToast;

class HistoryMapItemClickListener implements AdapterView.OnItemClickListener {
    final HistoryMapFragment historyMapFragment;

    HistoryMapItemClickListener(HistoryMapFragment fragment) {
        this.historyMapFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps at or past the end of the history list are ignored.
        if (this.historyMapFragment.historyList.isEmpty() || position >= this.historyMapFragment.historyList.size()) {
            return;
        }
        HistoryInfo historyInfo = (HistoryInfo) this.historyMapFragment.historyList.get(position);
        int mapId = historyInfo.getMapId();
        if (this.historyMapFragment.mapHeadIds.contains(mapId)) {
            CommonToast loadingDialog = new CommonToast(this.historyMapFragment.context);
            loadingDialog.setMessage(this.historyMapFragment.context.getString(R.string.home_map_already_exists));
            loadingDialog.show();
            return;
        }
        // The task id is narrowed to int, so values beyond the int range wrap around.
        int taskId = (int) historyInfo.getTaskId();
        this.historyMapFragment.showLoadingWithTimeout(20000);
        RobotLog.info("HistoryMapFragment", "DeviceSetHistoryMap -> mapId: " + mapId + ", taskId : " + taskId);
        NativeCaller.DeviceSetHistoryMap(mapId, taskId);
    }
}
