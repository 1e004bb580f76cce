/*
 * Forwards positive-button clicks to the wrapped listener without dismissing, so the
 * CustomRoomDialog stays open unless that listener closes it.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class CustomRoomClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final CustomRoomDialog dialog;
    CustomRoomClickListener(CustomRoomDialog dialog, View.OnClickListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        if (listener != null) {
            listener.onClick(v);
        }
    }
    
}
