package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class HomeSpotModeSetter implements Runnable {
    final HomeFragment fragment;

    HomeSpotModeSetter(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void run() {
        // All mode fields and the title are set before hideAddAreaLayout, so the redraw sees them
        // together; the toast comes last.
        this.fragment.setCleanModeIndex(7);
        this.fragment.setCleanButtonState(false);
        this.fragment.setRobotStatus(1);
        this.fragment.setModeTitle(this.fragment.context.getString(R.string.home_mode_spot));
        this.fragment.hideAddAreaLayout();
        LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.home_toast_set_point));
    }
}
