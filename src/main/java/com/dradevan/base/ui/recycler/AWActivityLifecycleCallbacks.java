/*
 * Tracks whether the app is in the foreground by counting Activities between onActivityStarted and
 * onActivityStopped; the other lifecycle callbacks do nothing.
 */
package com.dradevan.base.ui.recycler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 注册到 Application 后按已启动的 Activity 个数记录应用是否在前台
 */
public class AWActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so any code can read it without a reference to the registered instance.
     */
    public static boolean isFront;
    /**
     * Activities currently started; the stop handler keeps it at 0 or above.
     */
    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        isFront = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A starts (1), B starts (2), A stops (1, still in front), B stops (0, isFront
        // false); a stop with no matching start stays at 0 instead of going to -1.
        startedCount = Math.max(0, startedCount - 1);
        isFront = startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
