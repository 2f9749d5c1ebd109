/*
 * Runs payment in two server steps: pay/order creates the SDK order, and its number is stored back
 * into PayData; then a tap on a pay method sends pay/pay with that number. A failed order or a
 * cancelled cashier posts result 2 with a message through QueryPayIndentPresent. A pay/pay reply
 * closes the pay dialogs and posts the server's order status, while a failed pay/pay posts nothing
 * here and leaves the cashier open.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevan.base.bean.PayData;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.util.ClickUtils;
import com.dradevan.base.util.DensityUtil;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.bean.OrderStatusBean;
import com.dradevan.sdk.bean.PayOrderBean;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.present.QueryPayIndentPresent;

/**
 * 收银台：商品、价格与服务端提供的支付方式。结果以 200 发出（PayResultData：1 已支付，2 未支付）。
 */
public class PayDialog {
    private BaseDialog payDialog;

    /**
     * 支付入口（DradeVan.pay）：先在服务端下单；354（未成年充值超限）弹防沉迷提示，否则弹收银台。
     * 下单失败也算支付结束，发 200 未支付。
     */
    public static void startPay(Activity activity, PayData payData) {
        HttpClient.createPayOrder(activity, payData, new BaseHttpListener<PayOrderBean>() {
            @Override
            public void onNext(PayOrderBean bean) {
                // Stored before the cashier opens, because pay() reads the SDK order number back
                // from payData.
                payData.setSdkOrderNum(bean.data.sdk_order_num);
                // A new PayDialog for each order, so payDialog always refers to the cashier of
                // this order.
                new PayDialog().exeShow(activity, payData, bean.data);
            }

            @Override
            public void onFail(NetError e) {
                // Code 354 gets the anti-addiction hint in place of the usual failure handling; in
                // both cases result 2 follows.
                if (e.getCode() == 354) {
                    // msg 为 "354" 时 IndulgeHintDialog 把 title 当 ErrPayBean 的 JSON 解析
                    IndulgeHintDialog.show("354", e.getMessage(), false);
                } else {
                    handleFail(e, true);
                }
                // Posted for every failure code, 354 included, so the game learns the payment
                // ended even though no order was created.
                QueryPayIndentPresent.postPayResult(2, e.getMessage());
            }
        });
    }

    private void exeShow(Activity activity, PayData payData, PayOrderBean.DataBean order) {
        payDialog = new BaseDialog.Builder(activity, "ps_dialog_pay", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_close"), v -> payDialog.cancel())
                .build();
        // 关闭按钮与返回键都走 cancel：未支付；支付完成由 DialogManage.closePayDialog 关闭，不经这里
        payDialog.setOnCancelListener(d -> QueryPayIndentPresent.postPayResult(2, ResourceUtil.getString("dradevan_pay_cancel")));
        payDialog.show();

        TextView tvGoods = payDialog.findViewById(ResourceUtil.getId(activity, "tv_goods_name"));
        // Goods name and amount are the server's strings from pay/order, not values recomputed
        // from PayData.
        tvGoods.setText(String.format(ResourceUtil.getString("dradevan_pay_goods"), order.goods_name));
        TextView tvAmount = payDialog.findViewById(ResourceUtil.getId(activity, "tv_amount"));
        tvAmount.setText(String.format(ResourceUtil.getString("dradevan_pay_amount"), order.amount));

        LinearLayout llPayTypes = payDialog.findViewById(ResourceUtil.getId(activity, "ll_pay_types"));
        // With no pay methods the cashier still shows goods and price, and the only way out is to
        // close it.
        if (order.pay_types == null) {
            return;
        }
        // One full-width button per method, 40 dp high and 8 dp apart, in the order the server
        // sent them.
        for (PayOrderBean.PayType payType : order.pay_types) {
            TextView tvType = new TextView(activity);
            tvType.setText(payType.name);
            tvType.setGravity(Gravity.CENTER);
            tvType.setTextColor(Color.WHITE);
            // The two-argument getColor needs API level 23 or higher.
            tvType.setBackgroundColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "dradevan_theme_color"), null));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(40));
            params.topMargin = DensityUtil.dp2px(8);
            tvType.setOnClickListener(v -> {
                if (!ClickUtils.isFastClick(v)) {
                    // The server's code for the method is sent back unchanged as pay_type.
                    pay(activity, payData, payType.type);
                }
            });
            llPayTypes.addView(tvType, params);
        }
    }

    /**
     * 服务端答复后关闭支付弹窗并发出订单状态；请求失败时 toast，收银台留着可重试或关闭。
     */
    private static void pay(Activity activity, PayData payData, String payType) {
        // Passing the activity shows the progress dialog while pay/pay runs.
        HttpClient.pay(activity, payData.getSdkOrderNum(), payType, new BaseHttpListener<OrderStatusBean>() {
            @Override
            public void onNext(OrderStatusBean bean) {
                DialogManage.closePayDialog(false);
                // The status comes from the server: 1 paid or 2 unpaid for pay/pay.
                QueryPayIndentPresent.postPayResult(bean);
            }
        });
    }
}
