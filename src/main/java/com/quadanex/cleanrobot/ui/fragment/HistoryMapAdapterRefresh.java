/*
 * Runnable that tells the history fragment's adapter its data changed, so the list redraws from
 * the current backing list.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HistoryMapAdapterRefresh implements Runnable {
    final HistoryMapFragment fragment;

    HistoryMapAdapterRefresh(HistoryMapFragment historyMapFragment) {
        this.fragment = historyMapFragment;
    }

    @Override
    public void run() {
        this.fragment.historyAdapter.notifyDataSetChanged();
    }
}
