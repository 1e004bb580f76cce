/*
 * Shows the check-network message through the shared loading manager, using the history map
 * fragment's context; the caller chooses the thread by where it posts this runnable.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class HistoryMapNoNetRunnable implements Runnable {
    final HistoryMapFragment historyMapFragment;

    HistoryMapNoNetRunnable(HistoryMapFragment fragment) {
        this.historyMapFragment = fragment;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.historyMapFragment.context.getString(R.string.please_check_net));
    }
}
