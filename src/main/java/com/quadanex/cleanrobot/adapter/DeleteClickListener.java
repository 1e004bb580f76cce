/*
 * Row click handler that remembers a row position and asks the owning adapter to delete that row,
 * but only while the adapter has a listener set.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final SelectMapAdapter owner;
    final int position;

    DeleteClickListener(SelectMapAdapter adapter, int i) {
        owner = adapter;
        position = i;
    }

    public void onClick(View v) {
        if (owner.listener != null) {
            owner.deleteItem(position);
        }
    }
}
