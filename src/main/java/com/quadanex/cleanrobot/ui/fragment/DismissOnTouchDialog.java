/*
 * A themed dialog that closes itself on any touch event it receives, then reports the touch as
 * unhandled by returning false.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

class DismissOnTouchDialog extends Dialog {
    final HomeFragment fragment;

    DismissOnTouchDialog(HomeFragment homeFragment, Context context, int theme) {
        super(context, theme);
        fragment = homeFragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dismiss();
        return false;
    }
}
