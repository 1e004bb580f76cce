/*
 * On each click, sends the charge command with the flag fixed at construction, so one class serves
 * both flag values.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class HomeBooleanClickListener implements View.OnClickListener {
    final HomeFragment homeFragment;
    final boolean flag;

    HomeBooleanClickListener(HomeFragment fragment, boolean z) {
        this.homeFragment = fragment;
        this.flag = z;
    }

    @Override
    public void onClick(View view) {
        this.homeFragment.sendChargeCommand(this.flag);
    }
}
