/*
 * Row click handler that passes its stored row position, not an item id, to the owning adapter's
 * onEdit callback when a listener is set.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final SelectMapAdapter owner;
    final int position;

    EditClickListener(SelectMapAdapter adapter, int i) {
        owner = adapter;
        position = i;
    }

    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onEdit(position);
        }
    }
}
