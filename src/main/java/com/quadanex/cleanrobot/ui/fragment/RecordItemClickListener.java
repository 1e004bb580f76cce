/*
 * Handles a tap on a history list item by reading the entry at the tapped position from the record
 * fragment's history list and opening its detail view.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.quadanex.cleanrobot.bean.HistoryInfo;

class RecordItemClickListener implements AdapterView.OnItemClickListener {
    final RecordFragment fragment;

    RecordItemClickListener(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (fragment.historyList != null && fragment.historyList.size() > 0) {
            HistoryInfo historyInfo = (HistoryInfo) fragment.historyList.get(position);
            // Null entries are not opened, and neither are entries whose flag equals 1.
            if (historyInfo != null && historyInfo.getFlag() != 1) {
                fragment.openDetail(historyInfo);
            }
        }
    }
}
