/*
 * Stand-in for the options picker library (com.bigkoo.pickerview), which cannot be had here; the
 * app calls it under these shortened names. This is the builder of an options picker.
 */
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.d;
import com.bigkoo.pickerview.f.h;

public class a_2 {
    private final Context context;
    private final d listener;
    private boolean cyclic = true;
    private boolean cancelable;
    private float lineSpacing = 1.6f;

    public a_2(Context context, d listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Whether the list turns round past its ends. */
    public a_2 a(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /** Whether a tap outside the picker closes it. */
    public a_2 b(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Row height as a multiple of the text height. */
    public a_2 a(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    /** Builds the picker. */
    public h a() {
        return new h(context, listener, cyclic, cancelable, lineSpacing);
    }
}
