/*
 * Extends the compat text view only to override focus reporting, so any framework code that asks
 * whether it is focused gets true even when it is not.
 */
package com.quadanex.cleanrobot.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyGridViewTextView extends AppCompatTextView {
    public MyGridViewTextView(Context context) {
        super(context);
    }

    public MyGridViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override  //始终视为已获得焦点
    public boolean isFocused() {
        return true;
    }
}
