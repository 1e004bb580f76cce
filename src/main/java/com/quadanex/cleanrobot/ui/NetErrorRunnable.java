package com.quadanex.cleanrobot.ui;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

/**
 * Tells the user that a request could not reach its server.
 */
class NetErrorRunnable implements Runnable {
    final BaseActivity activity;

    NetErrorRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        LoadingManager.getInstance().showLoading(activity.getString(R.string.please_check_net));
    }
}
