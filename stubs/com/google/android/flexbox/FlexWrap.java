/*
 * Stand-in for the flexbox layout manager (com.google.android.flexbox) for the support library's
 * RecyclerView: the served flexbox 3.x is built for AndroidX and does not fit. It lays its
 * children out for real, left to right in rows that wrap, and scrolls vertically.
 */
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() { }
}
