/*
 * Thumbnail click handler that holds a row position and asks the owning history adapter to show
 * the preview for that row.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class MapImageClickListener implements View.OnClickListener {
    final HistoryMapAdapter owner;
    final int position;

    MapImageClickListener(HistoryMapAdapter adapter, int i) {
        owner = adapter;
        position = i;
    }

    public void onClick(View v) {
        owner.showPreview(position);
    }
}
