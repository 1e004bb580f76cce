/*
 * Runnable that reports a failed logout by passing the localized failure text to the shared
 * LoadingManager singleton, reading only the fragment's context.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class BaseLogoutFailedTask implements Runnable {
    final BaseFragment baseFragment;

    BaseLogoutFailedTask(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    @Override
    public void run() {
        LoadingManager.getInstance().showLoading(this.baseFragment.context.getString(R.string.login_user_logout_failed));
    }
}
