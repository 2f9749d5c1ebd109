/*
 * Keeps one OkHttp WebSocket to the server alive. connect opens it with fresh query parameters,
 * and onOpen starts a ping every 10 seconds. Text and binary replies are parsed and passed to the
 * MessageListener. When the current socket closes or fails, the ping stops and, unless
 * reconnecting is off, the client waits 5 seconds and connects again. connect always stores the
 * newest socket in webSocket, and the callbacks compare against it so that a replaced socket
 * triggers nothing. A 401 handshake failure or disconnect clears shouldReconnect, which ends the
 * cycle.
 */
package com.dradevan.base.socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import com.dradevan.base.PowerBase;
import com.dradevan.base.ui.recycler.AWActivityLifecycleCallbacks;
import com.dradevan.base.util.HttpUtil;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.fastjson.FastJsonUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class WebSocketClient extends okhttp3.WebSocketListener {

    private final String url;
    /**
     * One client is reused by every connect and reconnect.
     */
    private final OkHttpClient client;
    private WebSocket webSocket;
    private Disposable heartBeatDisposable;
    private MessageListener messageListener;
    /**
     * Incremented by the ping task, and reset by startHeartBeat and by any reply with code 200.
     */
    private int missedHeartbeats = 0; // 记录未收到 pong 次数
    private final int MAX_MISSED_HEARTBEATS = 5;

    private static final int HTTP_UNAUTHORIZED = 401;
    /**
     * 是否允许自动重连；握手 401 后置 false，用户登出时置 false（与 disconnect 一致），避免后台 delay 重连与新建连叠加。
     */
    private volatile boolean shouldReconnect = true;
    /**
     * 用户/登出主动断开 WebSocket 时为 true，不再自动重连（通常与 shouldReconnect=false 同时出现）。
     */
    private volatile boolean isManualDisconnect = false;

    public interface MessageListener {
        void onMessageReceived(int msgId, String message);
    }

    public interface MessageCallback {
        void onSuccess();
        void onFailure(Exception e);
    }

    public WebSocketClient(String url) {
        this.url = url;
        // 客户端配置
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    String fullUrl;
    public void connect() {
        // This clears only isManualDisconnect, so a later 401 can notify the listener again.
        // shouldReconnect is not reset, so after disconnect or a 401 a new connect gets no
        // automatic reconnects.
        isManualDisconnect = false;
        // Parameters are read again on each call, so a reconnect uses values that changed since
        // the last connect.
        HashMap<String, Object> params = HttpUtil.getParams();
        fullUrl = HttpUtil.buildUrlWithQueryParams(url, params);
        Request request = new Request.Builder()
                .url(fullUrl)
                .build();
        // Replacing the field makes any earlier socket stale, so its later onClosing or onFailure
        // calls return at the identity check.
        webSocket = client.newWebSocket(request, this);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        LogTool.d("WebSocket 连接成功: " + response);
        WebSocketHelper.isConnected = true;
        // 连接成功后，开启心跳
        startHeartBeat();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // 接收到服务器消息
        LogTool.d("WebSocket Received Message: " + text);
        // Every parsed message is forwarded, not only ping replies. messageListener is called
        // without a null check, so setMessageListener must run before any message can arrive.
        SocketReceiverBean message = FastJsonUtils.toObj(text, SocketReceiverBean.class);
        if (message != null) {
            if (message.code == 200) {
                // 接收到 pong，重置心跳计数
                missedHeartbeats = 0;
            }
            messageListener.onMessageReceived(message.msg_id, text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // 接收到二进制消息
        onMessage(webSocket, bytes.string(StandardCharsets.UTF_8));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // 连接关闭中
        webSocket.close(1000, null);
        // A socket that connect() has since replaced only closes; the current one stays.
        if (webSocket != this.webSocket) {
            return;
        }
        WebSocketHelper.isConnected = false;
        LogTool.d("WebSocket Closing: " + reason);
        stopHeartBeat();
        reconnect(); // 断线重连
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        t.printStackTrace();
        if (webSocket != this.webSocket) {
            return;
        }
        WebSocketHelper.isConnected = false;
        stopHeartBeat();

        // A 401 on the handshake would repeat on every retry, so the loop stops and the app is
        // told, unless the user disconnected on purpose.
        if (response != null && response.code() == HTTP_UNAUTHORIZED) {
            LogTool.w("aw_socket", "WebSocket 握手失败 401，token 失效，按踢下线处理");
            shouldReconnect = false;
            if (!isManualDisconnect && PowerBase.webSocketListener != null) {
                PowerBase.webSocketListener.onHandshakeUnauthorized();
            }
            return;
        }

        // 连接失败，尝试重连
        reconnect();
    }

    // 开启定时发送心跳
    private void startHeartBeat() {
        // Online-time tracking follows the foreground state as it stands each time a connection
        // opens.
        if (AWActivityLifecycleCallbacks.isFront) {
            WebSocketHelper.resumeOnlineTime();
        } else {
            WebSocketHelper.stopOnlineTime();
        }
        // The first ping goes out after 10 s, then one every 10 s. Each ping increments the
        // counter, which starts at 0 for each connection. The socket closes when it reaches 6,
        // which is about 60 s without a code-200 reply. An earlier interval is stopped first.
        stopHeartBeat();
        missedHeartbeats = 0;
        heartBeatDisposable = Observable.interval(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(tick -> {
                    if (webSocket != null) {
                        webSocket.send("ping");
                        if (++missedHeartbeats > MAX_MISSED_HEARTBEATS) {
                            // 检测到一段时间内没有收到 pong，关闭连接
                            webSocket.close(1000, "Missed too many heartbeats");
                        }
                    }
                });
    }

    private void stopHeartBeat() {
        if (heartBeatDisposable != null && !heartBeatDisposable.isDisposed()) {
            heartBeatDisposable.dispose();
        }
    }

    // 处理断线重连
    private void reconnect() {
        // Blocks the thread that delivered the close or failure for 5 s. The flag is checked again
        // after the wait because disconnect may clear it meanwhile.
        if (!shouldReconnect) {
            LogTool.d("websocket已主动断开，不再重连");
            return;
        }
        try {
            TimeUnit.SECONDS.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!shouldReconnect) {
            LogTool.d("websocket已主动断开，不再重连");
            return;
        }
        LogTool.d("websocket尝试重连");
        connect();
    }

    public void sendMessage(String message, MessageCallback callback) {
        if (webSocket != null) {
            // OkHttp returns false when it will not queue the message, for example after close.
            // true only means queued, not delivered.
            boolean isSent = webSocket.send(message);
            if (callback != null) {
                if (isSent) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(new Exception("Failed to send message"));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(new Exception("WebSocket is not connected"));
            }
        }
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void disconnect() {
        // Both flags are cleared before closing, so any onClosing or onFailure that follows
        // returns from reconnect without connecting.
        isManualDisconnect = true;
        shouldReconnect = false;
        if (webSocket != null) {
            webSocket.close(1000, "User logged out");
            WebSocketHelper.isConnected = false; // 更新连接状态
            stopHeartBeat(); // 停止心跳
            LogTool.d("WebSocket disconnected due to user logout");
        }
    }
}
