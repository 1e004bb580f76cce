package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class HomeCheckClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    HomeCheckClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view2) {
        // The mode dialog is closed before cleaning twice is turned on.
        this.homeFragment.dismissCleanModeDialog();
        this.homeFragment.setRepeatClean(true);
    }
}
