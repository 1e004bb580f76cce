/*
 * A runnable that replaces the contents of the record fragment's history list with the given list.
 * It then shows the history view if any entries remain, or the no-history view if none do.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.util.RobotLog;

import java.util.List;

class HistoryListUpdater implements Runnable {
    final RecordFragment fragment;
    final List list;

    HistoryListUpdater(RecordFragment recordFragment, List list) {
        fragment = recordFragment;
        this.list = list;
    }

    @Override
    public void run() {
        fragment.historyList.clear();
        fragment.historyList.addAll(list);
        // An empty input list leaves the history list empty and ends in showNoHistory.
        if (fragment.historyList != null && fragment.historyList.size() > 0) {
            RobotLog.info(RecordFragment.TAG, "hasHistory");
            fragment.showHistory();
            return;
        }
        RobotLog.info(RecordFragment.TAG, "noHistory ");
        fragment.showNoHistory();
    }
}
