/*
 * Runnable that reports the fragment's last response as a message: result 0 shows the set-success
 * text, and any other code shows the set-failed text.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class SettingsResultToast implements Runnable {
    final SettingsFragment fragment;

    SettingsResultToast(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() != 0) {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.set_failed));
        } else {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.set_success));
        }
    }
}
