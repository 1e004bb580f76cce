/*
 * Runnable that replaces the history fragment's list contents with the supplied list, then shows
 * either the empty-state view or the history view.
 */
package com.quadanex.cleanrobot.ui.fragment;

import java.util.List;

class HistoryMapListUpdater implements Runnable {
    final HistoryMapFragment fragment;
    final List histories;

    HistoryMapListUpdater(HistoryMapFragment historyMapFragment, List list) {
        this.fragment = historyMapFragment;
        this.histories = list;
    }

    @Override
    public void run() {
        this.fragment.historyList.clear();
        this.fragment.historyList.addAll(this.histories);
        // Checked after the copy, so an empty supplied list selects the empty view.
        if (this.fragment.historyList == null || this.fragment.historyList.size() <= 0) {
            this.fragment.showNoneHistory();
        } else {
            this.fragment.showHistory();
        }
    }
}
