/*
 * Passes each Activity lifecycle call to every observer, in the order the observers were added.
 * The copy-on-write list means a dispatch walks a snapshot, so an observer added during a dispatch
 * misses that call. The Activity and Bundle from the last onCreate are kept until that Activity's
 * onDestroy and replayed to observers added later.
 */
package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's Activity calls one dispatch method per lifecycle step; each goes to every observer
 * that a plug-in added. Unity creates its plug-ins after the Activity's onCreate, so an observer
 * added while the Activity lives gets that onCreate when it is added.
 */
public class LifecycleNotifyManager {

    private static final LifecycleNotifyManager INSTANCE = new LifecycleNotifyManager();

    private final CopyOnWriteArrayList<LifecycleObserverAdapter> observers = new CopyOnWriteArrayList<>();
    /**
     * Set by onCreate and cleared only by onDestroy of the same Activity; null means there is
     * nothing to replay.
     */
    private Activity createdActivity;
    private Bundle createdState;

    public static LifecycleNotifyManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(LifecycleObserverAdapter observer) {
        // addIfAbsent rejects duplicates, so adding the same observer twice neither lists it twice
        // nor replays onCreate twice.
        if (observers.addIfAbsent(observer) && createdActivity != null) {
            observer.onCreate(createdActivity, createdState);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Stored before the loop, so an observer added from inside another observer's onCreate
        // still gets onCreate through the replay in addObserver.
        createdActivity = activity;
        createdState = savedInstanceState;
        for (LifecycleObserverAdapter o : observers) o.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onStart(activity);
    }

    public void onRestart(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onRestart(activity);
    }

    public void onResume(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // When a different Activity is destroyed, such as an older instance after a newer one was
        // created, the remembered Activity is kept.
        if (createdActivity == activity) {
            createdActivity = null;
            createdState = null;
        }
        for (LifecycleObserverAdapter o : observers) o.onDestroy(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (LifecycleObserverAdapter o : observers) o.onWindowFocusChanged(activity, hasFocus);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (LifecycleObserverAdapter o : observers) o.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LifecycleObserverAdapter o : observers) o.onActivityResult(activity, requestCode, resultCode, data);
    }
}
