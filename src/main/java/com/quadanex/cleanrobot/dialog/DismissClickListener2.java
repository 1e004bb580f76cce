/*
 * Handles a WifiListDialog button click by first dismissing the owner's dialog, skipped when its
 * activity is null or finishing. It then passes the click to the caller's listener, if one was
 * given.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
    final WifiListDialog owner;
    final View.OnClickListener listener;

    DismissClickListener2(WifiListDialog owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if ((null != owner.activity) && (!owner.activity.isFinishing())) {
            owner.dialog.dismiss();
        }
        if (null != this.listener) {
            this.listener.onClick(v);
        }
    }
}
