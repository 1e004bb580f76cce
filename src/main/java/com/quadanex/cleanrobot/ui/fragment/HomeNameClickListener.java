/*
 * Click handler on the map name that stops any running clean first, then starts the default clean
 * plan using the name currently shown in mapNameText.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class HomeNameClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;

    HomeNameClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.homeFragment.isCleaning()) {
            this.homeFragment.stopClean(this.homeFragment.activity);
        }
        this.homeFragment.startCleanPlanDefault(this.homeFragment.mapNameText.getText().toString(), null, 2);
    }
}
