package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final HelpFragment helpFragment;

    HelpItemClickListener(HelpFragment fragment) {
        this.helpFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // For help type 1, position 1 opens manual type 2 and every other position opens type 0.
        if (this.helpFragment.helpType == 1) {
            if (position == 1) {
                this.helpFragment.openUserManual(2);
                return;
            } else {
                this.helpFragment.openUserManual(0);
                return;
            }
        }
        // Otherwise position 4 opens manual type 2, and all other positions open their topic.
        if (position == 4) {
            this.helpFragment.openUserManual(2);
            return;
        }
        this.helpFragment.openHelpDetail(position);
    }
}
