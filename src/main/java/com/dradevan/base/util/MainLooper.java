/*
 * Provides one Handler bound to the main looper and a helper that runs a task on the UI thread.
 */
package com.dradevan.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class MainLooper extends Handler {
    private static MainLooper instance;

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainLooper getInstance() {
        // Created lazily on first use. synchronized makes concurrent first calls share a single
        // instance.
        if (instance == null || instance.getLooper() != Looper.getMainLooper()) {
            instance = new MainLooper();
        }
        return instance;
    }

    /**
     * 已在主线程时立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs synchronously, before this method returns. From any
            // other thread it is queued and runs later, in posting order.
            runnable.run();
        } else {
            getInstance().post(runnable);
        }
    }
}
