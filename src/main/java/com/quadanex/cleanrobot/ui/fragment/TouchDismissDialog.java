/*
 * A dialog that closes on any touch its views leave unhandled; returning false reports the event
 * as not consumed.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

class TouchDismissDialog extends Dialog {
    final HomeFragment homeFragment;

    TouchDismissDialog(HomeFragment fragment, Context context, int theme) {
        super(context, theme);
        homeFragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return false;
    }
}
