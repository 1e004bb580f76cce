/*
 * Click handler bound to one map row; it passes its stored position to the owning adapter's
 * deleteMap, which decides whether anyone is told.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class DeleteMapClickListener implements View.OnClickListener {
    final MapListAdapter owner;
    final int position;

    DeleteMapClickListener(MapListAdapter adapter, int i) {
        owner = adapter;
        position = i;
    }

    public void onClick(View v) {
        owner.deleteMap(position);
    }
}
