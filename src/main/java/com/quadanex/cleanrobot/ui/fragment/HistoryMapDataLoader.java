/*
 * Runnable that holds a byte array captured at construction and passes it to the history
 * fragment's openCleanPlan when run.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HistoryMapDataLoader implements Runnable {
    final HistoryMapFragment fragment;
    final byte[] data;

    HistoryMapDataLoader(HistoryMapFragment historyMapFragment, byte[] bytes) {
        this.fragment = historyMapFragment;
        this.data = bytes;
    }

    @Override
    public void run() {
        this.fragment.openCleanPlan(this.data);
    }
}
