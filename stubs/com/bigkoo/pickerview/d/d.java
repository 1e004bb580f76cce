/*
 * Stand-in for the options picker library (com.bigkoo.pickerview), which cannot be had here; the
 * app calls it under these shortened names. This is its option-chosen listener.
 */
package com.bigkoo.pickerview.d;

import android.view.View;

public interface d {
    /** Told the chosen index of each of the three columns; the view is the one that chose. */
    void a(int options1, int options2, int options3, View view);
}
