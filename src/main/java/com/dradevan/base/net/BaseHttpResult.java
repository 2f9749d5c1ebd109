/*
 * Envelope fields shared by every reply class that extends this one.
 */
package com.dradevan.base.net;

/**
 * 服务端答复的外层：code 为 200 时成功，否则 msg 为原因
 */
public class BaseHttpResult {
    public int code;
    public String msg;
}
