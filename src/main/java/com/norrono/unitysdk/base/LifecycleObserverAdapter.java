/*
 * Base class for lifecycle observers: every callback has an empty body, so a subclass overrides
 * only the steps it needs and is added through LifecycleNotifyManager.addObserver.
 */
package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the game Activity's lifecycle from {@link LifecycleNotifyManager}; every method does
 * nothing until a subclass overrides it.
 */
public abstract class LifecycleObserverAdapter {
    /**
     * Also called once when the observer is added while an Activity is live, so it can arrive
     * after onStart or onResume have already happened.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
