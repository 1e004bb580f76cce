/*
 * Click listener that calls ProfileFragment.logout whenever it fires, regardless of which view was
 * clicked.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class ProfileClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    ProfileClickListener(final ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.logout();
    }
}
