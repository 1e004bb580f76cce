/*
 * Dialog that closes itself on any touch its own views do not consume. It logs the touch first and
 * returns false, which reports the event as not handled.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.dorrorix.util.RobotLog;

class HomeTouchDialog extends Dialog {
    final HomeFragment homeFragment;

    HomeTouchDialog(HomeFragment homefragment, Context context, int themeResId) {
        super(context, themeResId);
        homeFragment = homefragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        RobotLog.info("HomeFragment", "onTouchEvent");
        dismiss();
        return false;
    }
}
