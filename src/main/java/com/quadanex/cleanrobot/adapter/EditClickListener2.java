/*
 * Forwards a row click to the HistoryAdapter's listener as onItemOpen with the captured position.
 * The listener is read at click time, and nothing happens while it is null.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class EditClickListener2 implements View.OnClickListener {
    final HistoryAdapter adapter;
    final int position;

    EditClickListener2(HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemOpen(position);
        }
    }
}
