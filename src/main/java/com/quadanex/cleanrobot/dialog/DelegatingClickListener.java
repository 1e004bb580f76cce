/*
 * Forwards a click from a WifiListDialog button to the caller's listener and ignores a null
 * listener; the dialog is not dismissed.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class DelegatingClickListener implements View.OnClickListener {
    final WifiListDialog owner;
    final View.OnClickListener listener;

    DelegatingClickListener(WifiListDialog owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (null != this.listener)
            this.listener.onClick(v);
    }
}
