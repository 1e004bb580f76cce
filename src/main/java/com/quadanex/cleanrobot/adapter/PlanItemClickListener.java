/*
 * Reports a tap on a plan row to the adapter's listener as onItemClick with the position captured
 * at bind time; a null listener makes it a no-op.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class PlanItemClickListener implements View.OnClickListener {
    final PlanAdapter adapter;
    final int position;

    PlanItemClickListener(PlanAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null)
            adapter.listener.onItemClick(position);
    }
}
