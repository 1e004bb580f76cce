/*
 * Wraps a click listener so a click first closes the AlexaPopDialog through its guarded dismiss
 * and then runs the wrapped listener, if any.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class AlexaPopClickListener implements View.OnClickListener {
    final View.OnClickListener listener;
    final AlexaPopDialog dialog;
    AlexaPopClickListener(AlexaPopDialog dialog, View.OnClickListener listener){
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
