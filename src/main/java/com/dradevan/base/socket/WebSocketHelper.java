/*
 * Owns the single push WebSocket client and measures foreground time while connected. connect
 * always tears down the previous client first, and incoming JSON is parsed off the main thread,
 * filtered, then handed to PowerBase.webSocketListener on the main thread. The timing methods
 * share resumeAt under the class lock: 0 means not timing, and any other value is the
 * elapsed-realtime start of the current foreground stretch.
 */
package com.dradevan.base.socket;

import android.os.SystemClock;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.fastjson.FastJsonUtils;

/**
 * 推送通道：登录后 connect()，登出时 disconnect()，地址为服务端配置的 Constants.SOCKET_URL。
 * 收到的消息：code 200 是对 SDK 所发消息的答复（msg 为空的是心跳 pong，只由 WebSocketClient 处理），
 * 交给 upCallbackMessage；其它 code 是服务端推送，交给 handleServerPush（都在主线程）。连接期间在前台的时长累计在 onlineTimeMs。
 */
public class WebSocketHelper {

    /**
     * Read by resumeOnlineTime; timing only starts while this is true.
     */
    public static volatile boolean isConnected;

    /** 连接期间在前台的累计时长（毫秒） */
    public static volatile long onlineTimeMs;

    private static WebSocketClient client;
    /**
     * Elapsed-realtime start of the current stretch, or 0 when not timing.
     */
    private static long resumeAt;

    public static synchronized void connect() {
        // Disconnecting first ensures at most one client, and ends any running timing stretch.
        disconnect();
        if (Kits.Empty.check(Constants.SOCKET_URL)) {
            LogTool.w("没有推送通道地址，不连接");
            return;
        }
        client = new WebSocketClient(Constants.SOCKET_URL);
        // The message id from the client is not used here.
        client.setMessageListener((msgId, message) -> onMessage(message));
        client.connect();
    }

    public static synchronized void disconnect() {
        stopOnlineTime();
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    /** 回到前台（或在前台连上）时开始计时 */
    public static synchronized void resumeOnlineTime() {
        // Checks resumeAt == 0 so a second resume does not restart the stretch and lose time.
        if (isConnected && resumeAt == 0) {
            resumeAt = SystemClock.elapsedRealtime();
        }
    }

    /** 退到后台或断开时停止计时 */
    public static synchronized void stopOnlineTime() {
        if (resumeAt != 0) {
            // Example: resumed at 10 000 ms and stopped at 25 000 ms adds 15 000 ms and resets
            // resumeAt to 0, so a second stop adds nothing.
            onlineTimeMs += SystemClock.elapsedRealtime() - resumeAt;
            resumeAt = 0;
        }
    }

    private static void onMessage(String message) {
        SocketReceiverBean bean = FastJsonUtils.toObj(message, SocketReceiverBean.class);
        // Unparseable messages and code-200 messages with no msg (heartbeat pongs) go no further.
        if (bean == null || (bean.code == 200 && Kits.Empty.check(bean.msg))) {
            return;
        }
        MainLooper.runOnUiThread(() -> {
            // The listener is read when the task runs, so one set or cleared in the meantime is
            // respected.
            WebSocketListener listener = PowerBase.webSocketListener;
            if (listener == null) {
                return;
            }
            if (bean.code == 200) {
                listener.upCallbackMessage(bean.code, bean.msg);
            } else {
                listener.handleServerPush(bean.code, bean.msg);
            }
        });
    }
}
