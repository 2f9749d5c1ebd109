/*
 * Turns the status of a pay order into a PayResultData and posts it on the event bus as event 200.
 */
package com.dradevan.sdk.ui.present;

import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.bean.PayResultData;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.sdk.bean.OrderStatusBean;
import com.dradevan.sdk.net.HttpClient;

/**
 * 支付订单状态：查询后以 200 发出 PayResultData（1 已支付，2 未支付）。
 */
public class QueryPayIndentPresent {

    /**
     * 签约页关闭后查询订阅订单。
     */
    public static void querySubscriptIndent(PayData payData) {
        // Queries the order by its SDK order number; the postPayResult overloads can also be
        // called directly with a status that is already known.
        HttpClient.queryPayStatus(payData.getSdkOrderNum(), new BaseHttpListener<OrderStatusBean>() {
            @Override
            public void onNext(OrderStatusBean bean) {
                postPayResult(bean);
            }

            @Override
            public void onFail(NetError e) {
                // A failed query is still answered: event 200 goes out as not paid (2) with the
                // error's message.
                handleFail(e, false);
                postPayResult(2, e.getMessage());
            }
        });
    }

    /**
     * 服务端答复的订单状态：1 已支付，其余按未支付。
     */
    public static void postPayResult(OrderStatusBean bean) {
        // A null data block and a status of 0 both post 2, together with the reply's msg.
        postPayResult(bean.data != null && bean.data.status == 1 ? 1 : 2, bean.msg);
    }

    public static void postPayResult(int payStatus, String errMsg) {
        PowerBase.getPoweEventBus().post(200, new PayResultData(payStatus, errMsg));
    }
}
