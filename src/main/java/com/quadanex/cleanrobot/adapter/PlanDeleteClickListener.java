/*
 * Forwards a tap on a plan row's delete text to the adapter's listener as onDeleteClick with the
 * captured position, doing nothing while no listener is set.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class PlanDeleteClickListener implements View.OnClickListener {
    final PlanAdapter adapter;
    final int position;

    PlanDeleteClickListener(PlanAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onDeleteClick(position);
        }
    }
}
