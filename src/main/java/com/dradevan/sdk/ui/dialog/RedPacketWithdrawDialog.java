/*
 * Shows a red-packet withdrawal dialog: the user picks an amount from a three-column grid and
 * withdraws it to Alipay or WeChat, depending on which types the server data lists. show posts
 * exeShow through MainLooper on a new instance, and exeShow builds the dialog, normalizes the
 * withdraw types, then builds the payment buttons and the amount list. A button click runs
 * startWithdraw, which sends the request or, if no account is bound, opens a confirm or bind
 * dialog instead. A WeChat "v2" result with no approval needed starts an in-app collection, and an
 * event-bus receiver finishes the flow on event 711. The dialog, data, selected item, payment type
 * and receiver are instance state shared by all of these paths.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.present.PowerWaPresent;
import com.dradevan.base.ui.recycler.RecyclerItemCallback;
import com.dradevan.base.ui.recycler.SyGridLayoutManager;
import com.dradevan.base.util.ClickUtils;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ProgressDialogUtil;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.bean.RedPacketInfoBean;
import com.dradevan.sdk.bean.RedPacketWithdrawResultBean;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.adapter.WithDrawAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红包提现
 */
public class RedPacketWithdrawDialog {
    /**
     * Null when no dialog is open; dismiss clears it, and updateData uses that to ignore late
     * network replies.
     */
    private BaseDialog redPacketWithdrawDialog;
    /**
     * Latest server data; click listeners pass this field to startWithdraw, so updateData swapping
     * it changes what the next click uses.
     */
    private RedPacketInfoBean.DataBean data;
    private WithDrawAdapter adapter;
    /**
     * Set by the adapter's item click and re-matched by amount in refreshAdapterData;
     * startWithdraw refuses to run while it is null.
     */
    private RedPacketInfoBean.DataBean.DetailBean selectItem;//用户选中的金额
    /**
     * Set before the dialog itself is dismissed so onDialogDismissed, run by the dismiss listener,
     * skips its work and does not post event 316 a second time.
     */
    private boolean dismissHandled;
    /**
     * Non-null only between registerWechatCollectionReceiver and
     * unregisterWechatCollectionReceiver, which keeps the receiver registered at most once.
     */
    private EventReceiver wechatCollectionEventReceiver;

    private LinearLayout llPaymentSelector;
    private LinearLayout llAlipayBtn;
    private LinearLayout llWechatBtn;
    private LinearLayout llSinglePayment;
    private ImageView ivPaymentIcon;
    private TextView tvPaymentText;
    /**
     * Either "alipay" or "weixin"; normalizeWithdrawTypes moves it to a listed type, and the
     * two-button mode sets it on each click.
     */
    private String currentPaymentType = "alipay";
    /**
     * Never empty after normalizeWithdrawTypes, which puts "alipay" in when the server list is
     * null or empty.
     */
    private List<String> withdrawTypes;

    /**
     * Order matters: the flag goes up before dialog.dismiss() so the dismiss listener returns
     * early. The receiver is unregistered even when no dialog is open.
     */
    private void dismiss() {
        if (redPacketWithdrawDialog != null) {
            dismissHandled = true;
            redPacketWithdrawDialog.dismiss();
            redPacketWithdrawDialog = null;
        }
        unregisterWechatCollectionReceiver();
    }

    /**
     * Every call to show makes a new instance, so the leading dismiss() usually finds nothing open
     * and only clears any leftover receiver.
     */
    private void exeShow(RedPacketInfoBean.DataBean data) {
        dismiss();
        this.data = data;
        Activity activity = PowerBase.mActivity;

        redPacketWithdrawDialog = new BaseDialog.Builder(activity, "ps_red_packet_withdraw", getClass().getName())
                .widthDp(340)
                .heightDp(300)
                .addViewOnclick(ResourceUtil.getId(PowerBase.mActivity, "iv_back"),
                        v -> {
                            // dismiss() marks the dismissal as handled, so event 316 is posted
                            // here directly and not by the listener.
                            dismiss();
                            PowerBase.getPoweEventBus().post(316);
                        })
                .build();
        // Catches dismissals that bypass dismiss(), such as the system closing the dialog, so the
        // receiver is still released and event 316 still posted.
        redPacketWithdrawDialog.setOnDismissListener(dialog -> onDialogDismissed());
        redPacketWithdrawDialog.show();
        // Must run before initPaymentUI, which chooses single or two-button mode from the size of
        // withdrawTypes.
        normalizeWithdrawTypes();
        initPaymentUI(activity);

        reportEvent("app_float_ball_wallet_redpacket_out");

        TextView tvRule = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(PowerBase.mActivity, "tv_rule"));
        tvRule.setText(data.use_rule);

        initRecyclerView(activity);
    }

    private void initRecyclerView(Activity activity) {
        RecyclerView recyclerView = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        // Three amount tiles per row.
        recyclerView.setLayoutManager(new SyGridLayoutManager(activity, 3));
        adapter = new WithDrawAdapter(activity);
        initAdapter(data.withdraw_item_rules);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The click callback only records the model and redraws all rows; marking the chosen tile is
     * left to the adapter.
     */
    private void initAdapter(List<RedPacketInfoBean.DataBean.DetailBean> data) {
        adapter.setRecItemClick(new RecyclerItemCallback<RedPacketInfoBean.DataBean.DetailBean, WithDrawAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, RedPacketInfoBean.DataBean.DetailBean model, int tag, WithDrawAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                selectItem = model;
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setData(data);
    }

    /**
     * The first check is whether an amount tile is selected, the second whether the whole
     * withdrawal has zero available_times left. Each shows its own toast and stops. The request
     * then goes by currentPaymentType; any value other than "alipay" or "weixin" does nothing.
     */
    public void startWithdraw(RedPacketInfoBean.DataBean data) {
        if (selectItem == null) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_red_pocket_withdraw_toast_tip3"));
            return;
        }
        if (data.available_times == 0) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_red_pocket_withdraw_toast_tip2"));
            return;
        }

        if ("alipay".equals(currentPaymentType)) {
            handleAlipayWithdraw(data);
        } else if ("weixin".equals(currentPaymentType)) {
            handleWechatWithdraw(data);
        }
    }

    private void handleAlipayWithdraw(final RedPacketInfoBean.DataBean data) {
        // With no Alipay account bound, the amount goes to the confirm dialog and no request is
        // sent here.
        if (data.is_bind_zfb == 0) {
            WithDrawConfirmDialog.show(data.withdraw_id, selectItem.amount);
            return;
        }
        reportEvent("app_float_ball_wallet_redpacket_out_click");
        ProgressDialogUtil.getInstance().show(PowerBase.mActivity);
        // Alipay needs the bound real name and account; the WeChat call below passes null for
        // both.
        HttpClient.redPacketWithdraw(data.withdraw_id, selectItem.amount, "alipay", data.real_name, data.zfb_account, new BaseHttpListener<RedPacketWithdrawResultBean>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ProgressDialogUtil.getInstance().close();
            }

            @Override
            public void onNext(RedPacketWithdrawResultBean baseBean) {
                super.onNext(baseBean);
                ProgressDialogUtil.getInstance().close();
                dismiss();
                reportEvent("app_float_ball_wallet_redpacket_out_success");
                PowerBase.getPoweEventBus().post(316);
                // A missing data block counts as not awaiting approval, so the plain success toast
                // shows.
                int isApprove = baseBean.data != null ? baseBean.data.is_approve : 0;
                ToastUtil.toast(isApprove == 1 ? ResourceUtil.getString("dradevan_red_pocket_withdraw_waiting_approve") : ResourceUtil.getString("dradevan_red_pocket_withdraw_success"));
            }
        });
    }

    private void handleWechatWithdraw(final RedPacketInfoBean.DataBean data) {
        // With WeChat not bound, the bind dialog opens; its close callback refetches the data so
        // the bind state and amounts are current.
        if (data.is_bind_wx == 0) {
            WeChatBindDialog.show(data.wx_bind_code, data.wx_official_name, data.withdraw_id, selectItem.amount,
                    () -> refreshAfterBindClosed());
            return;
        }

        reportEvent("app_float_ball_wallet_redpacket_out_click");
        ProgressDialogUtil.getInstance().show(PowerBase.mActivity);
        HttpClient.redPacketWithdraw(data.withdraw_id, selectItem.amount, "weixin", null, null, new BaseHttpListener<RedPacketWithdrawResultBean>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ProgressDialogUtil.getInstance().close();
            }

            @Override
            public void onNext(RedPacketWithdrawResultBean baseBean) {
                super.onNext(baseBean);
                ProgressDialogUtil.getInstance().close();
                // Example: data with rp_version "v2" and is_approve 0 goes to the collection
                // branch; is_approve 1, or any other version, finishes at once with the matching
                // toast.
                boolean needCollection = baseBean.data != null && "v2".equals(baseBean.data.rp_version) && baseBean.data.is_approve == 0;
                if (baseBean.data == null) {
                    ToastUtil.toast(ResourceUtil.getString("dradevan_red_pocket_withdraw_failed"));
                } else if (!needCollection) {
                    dismiss();
                    reportEvent("app_float_ball_wallet_redpacket_out_success");
                    PowerBase.getPoweEventBus().post(316);
                    ToastUtil.toast(baseBean.data.is_approve == 1 ? ResourceUtil.getString("dradevan_red_pocket_withdraw_waiting_approve") : ResourceUtil.getString("dradevan_red_pocket_withdraw_success"));
                } else {
                    // The receiver is registered before userCollection is called, so a result
                    // event sent in reply is not missed.
                    PowerWaPresent.registerWeChatAppId(PowerBase.mActivity, baseBean.data.wx_app_id);
                    registerWechatCollectionReceiver();
                    try {
                        // Each value is URL-encoded as UTF-8 so characters such as '&' or '='
                        // inside them do not break the key=value query.
                        String query = "mchId=" + URLEncoder.encode(baseBean.data.mch_id, "UTF-8")
                                + "&appId=" + URLEncoder.encode(baseBean.data.wx_app_id, "UTF-8")
                                + "&package=" + URLEncoder.encode(baseBean.data.package_info, "UTF-8");
                        LogTool.d("RedPacketWithdrawDialog", "发起微信收款，query=" + query);
                        PowerWaPresent.userCollection(query);
                    } catch (Exception e) {
                        LogTool.e("构建收款参数异常", e);
                        ToastUtil.toast("发起收款失败");
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows one full-width button styled for withdrawTypes.get(0); other entries are ignored in
     * this mode.
     */
    private void showSinglePaymentMode() {
        // 隐藏两按钮模式
        llPaymentSelector.setVisibility(View.GONE);

        // 显示单个按钮
        llSinglePayment.setVisibility(View.VISIBLE);

        String paymentType = withdrawTypes.get(0);
        LogTool.d("RedPacketWithdraw", "showSinglePaymentMode: paymentType=" + paymentType);
        if ("alipay".equals(paymentType)) {
            LogTool.d("RedPacketWithdraw", "设置支付宝样式");
            ivPaymentIcon.setImageResource(ResourceUtil.getDrawableId(PowerBase.mActivity, "ps_qr_ali_hb"));
            ivPaymentIcon.setBackgroundResource(ResourceUtil.getDrawableId(PowerBase.mActivity, "ps_qr_ali_hb_bg"));

            tvPaymentText.setText(ResourceUtil.getString("dradevan_red_pocket_withdraw_alipay"));

            llSinglePayment.setBackgroundResource(ResourceUtil.getDrawableId(PowerBase.mActivity, "ps_bg_shape_1677ff_r8"));
        } else if ("weixin".equals(paymentType)) {
            LogTool.d("RedPacketWithdraw", "设置微信样式");
            // The old image and background are cleared before the WeChat drawables are set.
            ivPaymentIcon.setImageDrawable(null);
            ivPaymentIcon.setBackground(null);
            int wxIconResId = ResourceUtil.getDrawableId(PowerBase.mActivity, "ps_qr_weixin_hb");
            int wxIconBgResId = ResourceUtil.getDrawableId(PowerBase.mActivity, "ps_qr_weixin_hb_bg");
            int wxBtnBgResId = ResourceUtil.getDrawableId(PowerBase.mActivity, "ps_bg_shape_09bb07_r8");
            ivPaymentIcon.setImageResource(wxIconResId);
            ivPaymentIcon.setBackgroundResource(wxIconBgResId);
            tvPaymentText.setText(ResourceUtil.getString("dradevan_red_pocket_withdraw_weixin"));
            llSinglePayment.setBackgroundResource(wxBtnBgResId);

            LogTool.d("RedPacketWithdraw", "微信设置完成");
            LogTool.d("RedPacketWithdraw", "按钮visibility: " + llSinglePayment.getVisibility());
        }

        // 绑定点击事件
        llSinglePayment.setOnClickListener(v -> {
            if (ClickUtils.isFastClick(v)) {
                return;
            }
            startWithdraw(data);
        });
    }

    /**
     * Lays out one or both buttons from the list's contents, not its size, so a list with two
     * entries of the same type shows a single full-width button.
     */
    private void showMultiPaymentMode() {
        // 显示两按钮模式
        llPaymentSelector.setVisibility(View.VISIBLE);

        // 隐藏单个按钮
        llSinglePayment.setVisibility(View.GONE);

        boolean hasAlipay = withdrawTypes.contains("alipay");
        boolean hasWechat = withdrawTypes.contains("weixin");

        LogTool.d("RedPacketWithdraw", "支付方式列表: " + withdrawTypes + ", hasAlipay=" + hasAlipay + ", hasWechat=" + hasWechat);

        // 根据支付方式数量调整按钮显示和宽度
        if (hasAlipay && hasWechat) {
            // 两种都有：显示两个按钮，各占一半
            llAlipayBtn.setVisibility(View.VISIBLE);
            llWechatBtn.setVisibility(View.VISIBLE);

            // 设置权重，各占50%
            LinearLayout.LayoutParams alipayParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            llAlipayBtn.setLayoutParams(alipayParams);

            LinearLayout.LayoutParams wechatParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            llWechatBtn.setLayoutParams(wechatParams);

            LinearLayout.LayoutParams alipayLp = (LinearLayout.LayoutParams) llAlipayBtn.getLayoutParams();
            // A margin in LayoutParams is in pixels, so this is an 8px gap between the two halves,
            // set after the new params are attached.
            alipayLp.setMarginEnd(8);

            LogTool.d("RedPacketWithdraw", "显示支付宝和微信按钮，各占一半");
        } else if (hasAlipay) {
            // 只有支付宝：只显示支付宝按钮，占满宽度
            llAlipayBtn.setVisibility(View.VISIBLE);
            llWechatBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llAlipayBtn.setLayoutParams(params);

            LinearLayout.LayoutParams alipayLp = (LinearLayout.LayoutParams) llAlipayBtn.getLayoutParams();
            // Resets any end margin from an earlier two-button layout, since updateData can lay
            // the buttons out again.
            alipayLp.setMarginEnd(0);

            LogTool.d("RedPacketWithdraw", "只显示支付宝按钮，占满宽度");
        } else if (hasWechat) {
            // 只有微信：只显示微信按钮，占满宽度
            llAlipayBtn.setVisibility(View.GONE);
            llWechatBtn.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llWechatBtn.setLayoutParams(params);


            LogTool.d("RedPacketWithdraw", "只显示微信按钮，占满宽度, visibility=" + llWechatBtn.getVisibility());
        }

        // 请求布局重新计算
        llPaymentSelector.requestLayout();

        // 绑定点击事件
        llAlipayBtn.setOnClickListener(v -> {
            // The type is chosen before the fast-click check, so even a dropped fast click still
            // switches the type for the next click.
            currentPaymentType = "alipay";
            if (ClickUtils.isFastClick(v)) {
                return;
            }
            startWithdraw(data);
        });

        llWechatBtn.setOnClickListener(v -> {
            currentPaymentType = "weixin";
            if (ClickUtils.isFastClick(v)) {
                return;
            }
            startWithdraw(data);
        });
    }

    /**
     * Run again by updateData, so it finds the views and resets their listeners each time.
     */
    private void initPaymentUI(Activity activity) {
        // 初始化控件引用
        llPaymentSelector = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "ll_payment_selector"));
        llAlipayBtn = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "ll_alipay_btn"));
        llWechatBtn = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "ll_wechat_btn"));
        llSinglePayment = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "ll_single_payment"));
        ivPaymentIcon = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "iv_payment_icon"));
        tvPaymentText = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(activity, "tv_payment_text"));

        // 根据 withdrawTypes 数量决定显示模式
        if (withdrawTypes.size() == 1) {
            // 只有一种提现类型，显示单个按钮
            showSinglePaymentMode();
        } else if (withdrawTypes.size() > 1) {
            // 有多种提现类型，显示两个按钮
            showMultiPaymentMode();
        } else {
            // 如果列表为空，默认显示支付宝
            withdrawTypes = new ArrayList<>();
            withdrawTypes.add("alipay");
            showSinglePaymentMode();
        }
    }

    private void normalizeWithdrawTypes() {
        // Takes the server's list itself, not a copy.
        withdrawTypes = data.withdraw_type;
        if (withdrawTypes == null || withdrawTypes.isEmpty()) {
            withdrawTypes = new ArrayList<>();
            withdrawTypes.add("alipay");
        }
        if (!withdrawTypes.contains(currentPaymentType)) {
            // Example: withdraw_type ["weixin"] with the type still "alipay" gives "weixin";
            // ["weixin","alipay"] keeps "alipay".
            currentPaymentType = withdrawTypes.contains("alipay") ? "alipay" : withdrawTypes.get(0);
        }
    }

    /**
     * Handles dismissals that bypass dismiss(): frees the receiver and posts event 316 once.
     */
    private void onDialogDismissed() {
        if (dismissHandled) {
            return;
        }
        dismissHandled = true;
        unregisterWechatCollectionReceiver();
        PowerBase.getPoweEventBus().post(316);
    }

    /**
     * Keeps the user's choice across a reload by amount, not by object. Example: 10.0 was selected
     * and new rules are [5, 10, 10]. The first 10 with available_times > 0 is marked and becomes
     * selectItem, and the others are cleared. With nothing selected the key is -1, which matches
     * no amount, so all are cleared.
     */
    private void refreshAdapterData(RedPacketInfoBean.DataBean data) {
        double selectAmount = selectItem != null ? selectItem.amount : -1;
        selectItem = null;
        if (data.withdraw_item_rules != null) {
            boolean selected = false;
            for (RedPacketInfoBean.DataBean.DetailBean detail : data.withdraw_item_rules) {
                if (!selected && selectAmount >= 0 && detail.amount == selectAmount && detail.available_times > 0) {
                    detail.isSelect = 1;
                    selectItem = detail;
                    selected = true;
                } else {
                    detail.isSelect = 0;
                }
            }
        }
        if (adapter != null) {
            adapter.setData(data.withdraw_item_rules);
        }
    }

    private void refreshAfterBindClosed() {
        if (data == null) {
            return;
        }
        // Silent fetch by withdraw id; a failure goes to handleFail with false, and an empty reply
        // leaves the dialog as it was.
        HttpClient.getRedPacketInfoSilent(String.valueOf(data.withdraw_id), new BaseHttpListener<RedPacketInfoBean>() {
            @Override
            public void onFail(NetError e) {
                super.handleFail(e, false);
            }

            @Override
            public void onNext(RedPacketInfoBean bean) {
                if (bean == null || bean.data == null) {
                    return;
                }
                updateData(bean.data);
            }
        });
    }

    /**
     * Replies that arrive after the dialog is closed are dropped. Otherwise the types, rule text,
     * amount list and buttons are refreshed in that order, since initPaymentUI reads the
     * normalized withdrawTypes.
     */
    private void updateData(RedPacketInfoBean.DataBean data) {
        if (redPacketWithdrawDialog == null || !redPacketWithdrawDialog.isShowing()) {
            return;
        }
        this.data = data;
        normalizeWithdrawTypes();
        TextView tvRule = redPacketWithdrawDialog.findViewById(ResourceUtil.getId(PowerBase.mActivity, "tv_rule"));
        tvRule.setText(data.use_rule);
        refreshAdapterData(data);
        initPaymentUI(PowerBase.mActivity);
    }

    private void registerWechatCollectionReceiver() {
        if (wechatCollectionEventReceiver != null) {
            return;
        }
        // Event 711 closes the dialog, reports success and posts event 316; event 712 only logs
        // the code and leaves the dialog open for another try.
        wechatCollectionEventReceiver = new EventReceiver() {
            @Subscribe(711)
            public void onCollectionSuccess(String msg) {
                dismiss();
                reportEvent("app_float_ball_wallet_redpacket_out_success");
                PowerBase.getPoweEventBus().post(316);
            }

            @Subscribe(712)
            public void onCollectionFailed(String code) {
                LogTool.d("RedPacketWithdraw", "微信收款失败: " + code);
            }
        };
        PowerBase.poweEventBus.register(wechatCollectionEventReceiver);
    }

    /**
     * Safe to call more than once; after the first call the field is null and later calls do
     * nothing.
     */
    private void unregisterWechatCollectionReceiver() {
        if (wechatCollectionEventReceiver != null) {
            PowerBase.poweEventBus.unregister(wechatCollectionEventReceiver);
            wechatCollectionEventReceiver = null;
        }
    }

    /**
     * Sends the event id with an empty parameter map.
     */
    private static void reportEvent(String eventId) {
        PowerReportPresent.reportToSdk(new HashMap<>(), eventId);
    }

    /**
     * Each call makes a fresh instance, so state such as the selected amount never carries over
     * from an earlier dialog.
     */
    public static void show(final RedPacketInfoBean.DataBean data) {
        MainLooper.getInstance().post(() -> new RedPacketWithdrawDialog().exeShow(data));
    }
}
