/*
 * Wraps a click listener so a click first runs CongasPopDialog's guarded dismiss and then the
 * wrapped listener, when one is given.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class CongasPopClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final CongasPopDialog dialog;
    CongasPopClickListener(CongasPopDialog dialog, View.OnClickListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
    
}
