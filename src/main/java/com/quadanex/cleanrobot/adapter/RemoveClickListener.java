/*
 * Forwards a delete tap to the HistoryAdapter's listener as onItemDelete with the captured
 * position. The listener is read when the click happens, and a null one is skipped.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    final int position;

    RemoveClickListener(HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemDelete(position);
        }
    }
}
