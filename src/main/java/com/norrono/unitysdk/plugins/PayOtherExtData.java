/*
 * Holds two public string fields and no logic.
 */
package com.norrono.unitysdk.plugins;

/**
 * 支付的 ext：区服与游戏的其他透传信息（JSON 后放入 PayData.ext）
 */
public class PayOtherExtData {
    public String server_id;
    public String other_ext;
}
