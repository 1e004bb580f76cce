/*
 * Handles a tap on a list item by closing the water mode dialog, unless the activity is finishing.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class HomeMenuItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    HomeMenuItemClickListener(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (fragment.waterModeDialog != null && !fragment.activity.isFinishing()) {
            fragment.waterModeDialog.dismiss();
        }
        // The position is offset by 10, so the item at position 2 sets preference 12.
        fragment.setCleanPreference(i + 10);
    }
}
