/*
 * Activity that forwards every lifecycle step, window-focus change, new intent and activity result
 * to the LifecycleNotifyManager singleton, passing itself. On the way in (create, start, restart,
 * resume), it forwards after calling super. On the way out (pause, stop, destroy), it forwards
 * before calling super. Observers therefore always see the Activity fully set up. Tests build it
 * with Robolectric and step its lifecycle through the controller.
 */
package com.norrono.unitysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrono.unitysdk.base.LifecycleNotifyManager;

/**
 * The game's Activity as Unity's player runs it: each lifecycle step goes to LifecycleNotifyManager.
 */
public class UnityGameActivity extends Activity {
    /**
     * Fetched once per instance, but it is a shared singleton: every UnityGameActivity reports to
     * the same observers.
     */
    private final LifecycleNotifyManager manager = LifecycleNotifyManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        manager.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        manager.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.onResume(this);
    }

    @Override
    protected void onPause() {
        manager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        manager.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        manager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        manager.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        manager.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        manager.onActivityResult(this, requestCode, resultCode, data);
    }
}
