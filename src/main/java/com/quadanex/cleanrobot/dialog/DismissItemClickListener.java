/*
 * Handles a tap on a WifiListDialog row. It dismisses the owner's dialog unless the activity is
 * null or finishing, then forwards the adapter view, row view, index and id unchanged to the
 * caller's listener, if any.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;
import android.widget.AdapterView;

class DismissItemClickListener implements AdapterView.OnItemClickListener {
    final WifiListDialog owner;
    final AdapterView.OnItemClickListener listener;

    DismissItemClickListener(WifiListDialog owner, AdapterView.OnItemClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long position) {
        if (null != owner.activity && !owner.activity.isFinishing())
            owner.dialog.dismiss();
        if (null != this.listener)
            this.listener.onItemClick(adapterView, view, index, position);
    }
}
