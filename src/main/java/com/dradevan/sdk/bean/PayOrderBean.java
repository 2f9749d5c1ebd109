/*
 * Reply to pay/order: the SDK order number later sent to pay/pay, the goods name and amount shown
 * in the cashier, and the pay methods that become its buttons.
 */
package com.dradevan.sdk.bean;

import com.dradevan.base.net.BaseHttpResult;

import java.util.List;

/**
 * pay/order 的答复：服务端生成的 SDK 订单与可选的支付方式。
 */
public class PayOrderBean extends BaseHttpResult {
    public DataBean data;

    public static class DataBean {
        public String sdk_order_num;
        public String goods_name;
        public String amount;
        public List<PayType> pay_types;
    }

    public static class PayType {
        /** 001 支付宝，002 微信支付 */
        public String type;
        /**
         * Text shown on the method's button; type is what is sent back as pay_type.
         */
        public String name;
    }
}
