/*
 * Click listener that stops cleaning by passing the fragment's host activity to
 * HomeFragment.stopClean.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class HomeNavClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    HomeNavClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void onClick(View v) {
        this.homeFragment.stopClean(this.homeFragment.activity);
    }
}
