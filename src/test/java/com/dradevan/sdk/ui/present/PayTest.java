/*
 * Robolectric tests that drive the SDK's cashier, contract page, WeChat collection and red-packet
 * withdrawal dialogs against an SdkServerStub, and check what the SDK posts on its event bus.
 * setUp starts the SDK, saves a token issued for user "payer" and registers the receiver; tearDown
 * unregisters it and shuts the server down, so each test sees only its own events. The receiver
 * turns every post into one string in events, so a test can compare the whole ordered list at
 * once. The helpers cashier and withdrawDialog open a dialog and block until a view with the given
 * id is on screen.
 */
package com.dradevan.sdk.ui.present;

import static com.dradevan.UiTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.bean.PayResultData;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.present.PowerWaPresent;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.bean.RedPacketInfoBean;
import com.dradevan.sdk.ui.activity.ContractWebActivity;
import com.dradevan.sdk.ui.dialog.PayDialog;
import com.dradevan.sdk.ui.dialog.RedPacketWithdrawDialog;
import com.dradevan.stub.SdkServerStub;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity activity;
    private SdkServerStub server;
    private PayData payData;
    /**
     * Holds the posts in arrival order; tests clear it between phases so that an earlier phase's
     * events don't count toward the next assertion.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each method is picked by its integer code. A pay result with pay_status 2 and err_msg
     * "success" is recorded as "200:2:success", and refused("-2") is recorded as "712:-2".
     */
    private final EventReceiver receiver = new EventReceiver() {
        @Subscribe(200) public void pay(PayResultData r) { events.add("200:" + r.pay_status + ":" + r.err_msg); }
        @Subscribe(316) public void closed() { events.add("316"); }
        @Subscribe(711) public void confirmed(String msg) { events.add("711"); }
        @Subscribe(712) public void refused(String code) { events.add("712:" + code); }
    };

    @Before
    public void setUp() throws Exception {
        server = startSdk();
        activity = PowerBase.mActivity;
        // Every request after this carries the "payer" token, so server.setMinor("payer", ...)
        // acts on the same user that the dialogs query.
        MMKVUtils.saveToken(server.issueToken("payer"));
        PowerBase.poweEventBus.register(receiver);
        // lastReq is static and survives from earlier tests; it is reset so that assertNull and
        // instanceof checks see only this test's request.
        WXAPIFactory.lastReq = null;
    }

    @After
    public void tearDown() throws Exception {
        // The bus lives on PowerBase, so a receiver left registered would keep collecting posts in
        // later tests.
        PowerBase.poweEventBus.unregister(receiver);
        server.shutdown();
    }

    /**
     * Keeps the new PayData in a field so that a test can later read its SDK order number, which
     * is filled in during startPay.
     */
    private Dialog cashier(String amount) throws InterruptedException {
        payData = new PayData();
        payData.amount = amount;
        payData.goods_name = "60钻石";
        PayDialog.startPay(activity, payData);
        return dialogWith("ll_pay_types");
    }

    @Test
    public void payShowsCashierAndPostsTheOrderStatus() throws Exception {
        Dialog d = cashier("6");
        assertEquals("商品：60钻石", text(d, "tv_goods_name"));
        // The amount is shown as given: "6" is displayed as ¥6, with no decimals added.
        assertEquals("金额：¥6", text(d, "tv_amount"));
        ViewGroup types = v(d, "ll_pay_types");
        assertEquals("支付宝", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals("微信支付", ((TextView) types.getChildAt(1)).getText().toString());
        // The server has not marked the order paid, so the result arrives with status 2 and
        // err_msg "success".
        types.getChildAt(0).performClick();
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("200:2:success"), events);
        // The cashier dismisses itself after posting the result.
        await(() -> !d.isShowing());

        events.clear();
        Dialog paid = cashier("6");
        // Marking the order paid before the second pay type is clicked makes the status query
        // return paid, so the post carries status 1.
        server.markPaid(payData.getSdkOrderNum());
        ((ViewGroup) v(paid, "ll_pay_types")).getChildAt(1).performClick();
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("200:1:success"), events);
    }

    @Test
    public void closingTheCashierPostsNotPaid() throws Exception {
        Dialog d = cashier("6");
        click(d, "tv_close");
        // Closing posts synchronously: the event is checked without waiting.
        assertFalse(d.isShowing());
        assertEquals(Collections.singletonList("200:2:已取消支付"), events);
    }

    /**
     * A minor asking for 200 gets a limit dialog instead of the cashier. Exactly one not-paid
     * result (status 2) is posted, and its message text is not checked.
     */
    @Test
    public void minorOverTheLimitGetsThe354Hint() throws Exception {
        server.setMinor("payer", true);
        PayData big = new PayData();
        big.amount = "200";
        PayDialog.startPay(activity, big);
        Dialog d = dialogWith("tv_msg_pay");
        assertEquals("充值限制", text(d, "tv_title"));
        assertEquals("未成年人单次充值不超过100元，每月累计充值不超过400元", text(d, "tv_msg_pay"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("200:2:"));
    }

    @Test
    public void closingTheContractPageQueriesTheOrder() throws Exception {
        // Opening and closing the cashier leaves payData holding an order number. The cancel post
        // it makes is cleared before the contract page runs.
        click(cashier("30"), "tv_close");
        server.markPaid(payData.getSdkOrderNum());
        events.clear();
        ContractWebActivity.startContractWebActivity(activity, "about:blank", payData);
        // Builds the started activity from its queued intent and destroys it at once. Closing the
        // page alone is what triggers the order query, which reports status 1 because the order
        // was marked paid.
        Robolectric.buildActivity(ContractWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("200:1:success"), events);
    }

    @Test
    public void weChatCollectionAnswersPost711Or712() {
        PowerWaPresent.registerWeChatAppId(activity, "wx-app");
        // The query string reaches WXOpenBusinessView.Req unchanged.
        PowerWaPresent.userCollection("mchId=m&appId=wx-app&package=p");
        assertEquals("wx-app", WXAPIFactory.registeredAppId);
        assertEquals("mchId=m&appId=wx-app&package=p", ((WXOpenBusinessView.Req) WXAPIFactory.lastReq).query);
        // Both answers are handled (true): -2 posts 712 with the code as text, and 0 posts 711.
        // The order of the list follows the order of the calls.
        assertTrue(PowerWaPresent.handleIntent(WXAPIFactory.answer(-2)));
        assertTrue(PowerWaPresent.handleIntent(WXAPIFactory.answer(0)));
        assertEquals(Arrays.asList("712:-2", "711"), events);
    }

    /** 弹出提现弹窗并选第 index 档（0.3、1、5 元） */
    private static Dialog withdrawDialog(RedPacketInfoBean.DataBean data, int index) throws InterruptedException {
        RedPacketWithdrawDialog.show(data);
        Dialog d = dialogWith("recyclerView");
        // A negative index leaves every tier unselected.
        if (index >= 0) {
            ((RecyclerView) v(d, "recyclerView")).getChildAt(index).performClick();
        }
        return d;
    }

    @Test
    public void withdrawToBoundAlipayThenNoTimesLeftOnTheServer() throws Exception {
        // Binds an Alipay account to user "7" on the server, so the withdrawal needs no confirm
        // dialog.
        server.bindAlipay("7", "张三", "zs@example.com");
        RedPacketInfoBean.DataBean data = redPacket("7");
        Dialog d = withdrawDialog(data, 0);
        click(d, "ll_alipay_btn");
        awaitToast(ResourceUtil.getString("dradevan_red_pocket_withdraw_success"));
        assertFalse(d.isShowing());
        assertEquals(Collections.singletonList("316"), events);

        // The same local data is reused, but the server now refuses tier 0. The count of remaining
        // withdrawals is kept on the server, and the dialog stays open after the refusal.
        Dialog again = withdrawDialog(data, 0);
        click(again, "ll_alipay_btn");
        awaitToast("该档位已无可提现次数");
        assertTrue(again.isShowing());
    }

    @Test
    public void withdrawToBoundWeChatNeedingApprovalEndsAtOnce() throws Exception {
        // A bound WeChat account whose withdrawal waits for approval: the dialog closes with a
        // toast and posts 316, and no WeChat request is ever sent.
        server.bindWeChat("7", true);
        Dialog d = withdrawDialog(redPacket("7"), 2);
        click(d, "ll_wechat_btn");
        awaitToast(ResourceUtil.getString("dradevan_red_pocket_withdraw_waiting_approve"));
        assertFalse(d.isShowing());
        assertNull(WXAPIFactory.lastReq);
        assertEquals(Collections.singletonList("316"), events);
    }

    @Test
    public void unboundWeChatBindsThenCollectsAndOnly711Closes() throws Exception {
        RedPacketInfoBean.DataBean data = redPacket("9");
        data.use_rule = "旧规则";
        // User "9" has no WeChat binding yet, so tapping WeChat opens a bind dialog that shows the
        // code "WX9".
        Dialog d = withdrawDialog(data, 0);
        click(d, "ll_wechat_btn");
        Dialog bind = dialogWith("tv_code");
        assertEquals("WX9", text(bind, "tv_code"));
        server.bindWeChat("9", true);
        // Closing the bind dialog after the server-side binding makes the withdrawal dialog
        // refetch its data. The refetch is seen when tv_rule stops showing the rule set locally.
        click(bind, "iv_close");
        await(() -> !"旧规则".equals(text(d, "tv_rule")));
        Thread.sleep(600); // ClickUtils 的防连点间隔按真实时间算
        click(d, "ll_wechat_btn");
        await(() -> WXAPIFactory.lastReq instanceof WXOpenBusinessView.Req);
        assertTrue(((WXOpenBusinessView.Req) WXAPIFactory.lastReq).query.startsWith("mchId=stub-mch&appId=wx-stub-app&package="));

        // A -2 answer posts 712 but leaves the dialog open. Only a 0 answer (711) closes it, and
        // the close posts 316.
        PowerWaPresent.handleIntent(WXAPIFactory.answer(-2));
        assertTrue(d.isShowing());
        PowerWaPresent.handleIntent(WXAPIFactory.answer(0));
        idle();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("712:-2", "711", "316"), events);
    }

    @Test
    public void withdrawRefusals() throws Exception {
        RedPacketInfoBean.DataBean data = redPacket("8");
        Dialog d = withdrawDialog(data, -1);
        click(d, "ll_alipay_btn");
        assertEquals(ResourceUtil.getString("dradevan_red_pocket_withdraw_toast_tip3"), ShadowToast.getTextOfLatestToast());

        data.available_times = 0;
        click(withdrawDialog(data, 0), "ll_alipay_btn");
        assertEquals(ResourceUtil.getString("dradevan_red_pocket_withdraw_toast_tip2"), ShadowToast.getTextOfLatestToast());

        data.available_times = 3;
        click(withdrawDialog(data, 0), "ll_alipay_btn");
        Dialog confirm = dialogWith("et_account");
        ((EditText) v(confirm, "et_account")).setText("zs@example.com");
        click(confirm, "tv_confirm");
        assertEquals(ResourceUtil.getString("dradevan_withdraw_input_name"), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isShowing());
    }
}
