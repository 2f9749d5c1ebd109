package com.dradevan.base.socket;

public interface WebSocketListener {
    /**
     * 处理服务端推送过来的消息
     * @param code
     * @param msg
     */
    void handleServerPush(int code, String msg);

    /**
     * 主动发送消息后收到的回调
     * @param code
     * @param msg
     */
    void upCallbackMessage(int code, String msg);

    /**
     * Called on a 401 handshake unless disconnect() caused it. No reconnect follows.
     */
    void onHandshakeUnauthorized();
}
