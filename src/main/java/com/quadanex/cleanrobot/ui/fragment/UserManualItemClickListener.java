/*
 * Opens the manual for the tapped row, using its position as an index into languageCodes, so that
 * list must be in the same order as the rows.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class UserManualItemClickListener implements AdapterView.OnItemClickListener {
    final UserManualsFragment fragment;

    UserManualItemClickListener(UserManualsFragment userManualsFragment) {
        this.fragment = userManualsFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.fragment.openManual((String) this.fragment.languageCodes.get(position));
    }
}
