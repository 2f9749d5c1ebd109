/*
 * Debounces clicks by keeping the last clicked view and its time in static state shared by every
 * caller.
 */
package com.dradevan.base.util;

import android.view.View;

public class ClickUtils {
    private static final long INTERVAL = 500;
    private static View lastView;
    private static long lastTime;

    /**
     * 同一个 View 在 500ms 内再次点击
     */
    public static boolean isFastClick(View view) {
        long now = System.currentTimeMillis();
        // A different view is never fast. Every call restarts the window, so taps on one view at
        // 0, 400 and 800 ms give false, true, true.
        boolean fast = view == lastView && now - lastTime < INTERVAL;
        lastView = view;
        lastTime = now;
        return fast;
    }
}
