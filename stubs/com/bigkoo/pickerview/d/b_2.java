/*
 * Stand-in for the options picker library (com.bigkoo.pickerview), which cannot be had here; the
 * app calls it under these shortened names. This is its dismiss listener.
 */
package com.bigkoo.pickerview.d;

public interface b_2 {
    /** Told when the picker closes; the argument is the picker. */
    void a(Object picker);
}
