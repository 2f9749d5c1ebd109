/*
 * One push-channel message as parsed from JSON.
 */
package com.dradevan.base.socket;

/**
 * 长连接收到的消息
 */
public class SocketReceiverBean {
    public int code;
    public String msg;
    public int msg_id;
}
