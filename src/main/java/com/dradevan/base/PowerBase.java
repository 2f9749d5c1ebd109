/*
 * Static state shared across the SDK: the Activity used to build ads and show dialogs, the
 * Application used to read settings, the listener WebSocketHelper dispatches push messages to, and
 * the single event bus.
 */
package com.dradevan.base;

import android.app.Activity;
import android.app.Application;

import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.PoweEventBus;
import com.dradevan.base.socket.WebSocketListener;

/**
 * SDK 的全局状态：当前 Activity、Application、长连接回调与事件总线（由 DradeVan.onCreate 设置）
 */
public class PowerBase {
    public static Activity mActivity;
    public static Application mApplication;
    public static WebSocketListener webSocketListener;
    /**
     * Created at class load, so posting and registering work before anything else here is set.
     */
    public static PoweEventBus poweEventBus = new PoweEventBus();

    public static PoweEventBus getPoweEventBus() {
        return poweEventBus;
    }

    public static void unregisterSdkEventReceiver(EventReceiver receiver) {
        poweEventBus.unregister(receiver);
    }
}
