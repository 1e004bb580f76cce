/*
 * Checked-change listener for the home mode switch: checked shows the scrubbing-mode message,
 * unchecked shows the cleaning-mode message, and either way the fragment's pendingStop flag is
 * set.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.CompoundButton;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class HomeModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HomeFragment fragment;

    HomeModeCheckListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The new state picks the message, so checking the switch shows scrubbing mode.
        if (isChecked) {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.home_mode_scrubbing_mode));
        } else {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.home_mode_cleaning_mode));
        }
        this.fragment.pendingStop = true;
    }
}
