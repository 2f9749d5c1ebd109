/*
 * Checked exception carrying a failure message and an immutable code read through getCode().
 */
package com.dradevan.base.net.frame;

/**
 * 请求失败：服务端的 code 与 msg，或网络异常（code = NET_ERROR）。
 */
public class NetError extends Exception {
    /** 网络异常、答复无法解析时的 code */
    public static final int NET_ERROR = -1;

    private final int code;

    public NetError(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
