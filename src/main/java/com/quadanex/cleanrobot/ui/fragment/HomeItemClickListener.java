/*
 * Forwards a tap on an adapter view row to the home fragment, passing only the row position to
 * onCleanModeSelected; the view and id are ignored.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class HomeItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment homeFragment;

    HomeItemClickListener(HomeFragment fragment) {
        homeFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        homeFragment.onCleanModeSelected(position);
    }
}
