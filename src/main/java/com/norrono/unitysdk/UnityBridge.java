/*
 * Keeps one process-wide map from integer id to a Unity callback. sendMessage looks the callback
 * up under the lock but calls it outside the lock, so a callback can register others without
 * blocking.
 */
package com.norrono.unitysdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands plug-in results to the callbacks that Unity registered beforehand, one per integer id.
 * Unity implements {@link MessageCallback} as an AndroidJavaProxy and calls {@link #register}.
 */
public class UnityBridge {

    public interface MessageCallback {
        void onMessage(String msg);
    }

    private static final UnityBridge INSTANCE = new UnityBridge();

    private final Map<Integer, MessageCallback> callbacks = new HashMap<>();

    private UnityBridge() {
    }

    public static UnityBridge getInstance() {
        return INSTANCE;
    }

    public synchronized void register(int callbackId, MessageCallback callback) {
        // Registering an id again replaces its earlier callback.
        callbacks.put(callbackId, callback);
    }

    /**
     * A message for an id with nothing registered is dropped.
     */
    public void sendMessage(int callbackId, String msg) {
        MessageCallback callback;
        synchronized (this) {
            callback = callbacks.get(callbackId);
        }
        if (callback != null) {
            // Runs on the thread that called sendMessage.
            callback.onMessage(msg);
        }
    }
}
