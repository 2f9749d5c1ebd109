/*
 * Order status reply shared by several routes; the status codes differ by route, so read status
 * against the route that produced it.
 */
package com.dradevan.sdk.bean;

import com.dradevan.base.net.BaseHttpResult;

/**
 * 订单状态：order/query（游戏订单，0 未支付 1 已支付）与 pay/pay、pay/status（SDK 订单，1 已支付 2 未支付）。
 */
public class OrderStatusBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean {
        public String order_num;
        public int status;
    }
}
