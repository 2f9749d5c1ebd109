/*
 * Opens the SDK's dialogs and web activities under Robolectric against a started SDK and a local
 * stub, then clicks through them. Each path is checked through views, MMKV flags, toasts, started
 * intents and event-bus posts. Views are looked up by id name through helpers imported from
 * UiTestKit. top idles the main looper before taking the latest dialog, so each step sees the
 * dialog the previous click opened. The receiver is registered after startSdk and removed before
 * the stub stops, so events holds only what the test itself caused.
 */
package com.dradevan.sdk.ui.dialog;

import static com.dradevan.UiTestKit.*;
import static org.junit.Assert.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.bean.RedPacketInfoBean;
import com.dradevan.sdk.floatball.FloatBallHelper;
import com.dradevan.sdk.ui.activity.AgreementWebActivity;
import com.dradevan.sdk.ui.activity.ContractWebActivity;
import com.dradevan.sdk.ui.present.H5JsPresent;
import com.dradevan.stub.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Activity activity;
    private SdkServerStub server;
    /**
     * Holds strings and Integers mixed, so the codes 300, 301 and 316 are compared as boxed ints.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Each handler records its code and arguments, for example 704:<cb>:<tag>, so a whole ordered
     * list can be compared.
     */
    private final EventReceiver receiver = new EventReceiver() {
        @Subscribe(704) public void agree(String cb, String tag) { events.add("704:" + cb + ":" + tag); }
        @Subscribe(102) public void logout(int type) { events.add("102:" + type); }
        @Subscribe(300) public void agreed() { events.add(300); }
        @Subscribe(301) public void rejected() { events.add(301); }
        @Subscribe(316) public void withdrawClosed() { events.add(316); }
    };

    @Before
    public void setUp() throws Exception {
        server = startSdk();
        // startSdk is expected to have set PowerBase.mActivity, which serves as the host activity
        // for all dialogs here.
        activity = PowerBase.mActivity;
        PowerBase.poweEventBus.register(receiver);
    }

    @After
    public void tearDown() throws Exception {
        PowerBase.poweEventBus.unregister(receiver);
        server.shutdown();
    }

    /**
     * Idling first lets pending show calls run, so the latest dialog is the one just opened and
     * not the one before it.
     */
    private static Dialog top() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static boolean back(Dialog d) {
        // True only when the dialog consumed the back key and is still showing, meaning back does
        // not close it.
        return d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) && d.isShowing();
    }

    @Test
    public void protocolDialogOpensItsFourAgreements() {
        // A different URL for each agreement lets every row's click be matched to the agreement it
        // opened.
        Constants.AGREEMENT_URL = "u-user";
        Constants.PRIVACY_URL = "u-privacy";
        Constants.CHILDREN_URL = "u-child";
        Constants.THREE_SHARE_URL = "u-share";
        new ProtocolDialog().show(activity);
        Dialog list = top();
        String[][] links = {{"rl_user_agreement", "u-user"}, {"rl_privacy_agreement", "u-privacy"},
                {"rl_child_privacy_agreement", "u-child"}, {"rl_child_three_share", "u-share"}};
        // Each click opens a new dialog; top() is called again per row, so the content is read
        // from that new dialog while the list dialog is reused for the next click.
        for (String[] link : links) {
            click(list, link[0]);
            assertEquals(link[1], text(top(), "tv_content"));
        }
    }

    @Test
    public void privacyTipAgreePostsTagAndSavesRejectDoesNot() {
        // Cleared first, so the later true value can only come from the agree click.
        MMKVUtils.setCheckAgreeAgreement(false);
        PrivacyTipDialog.show("", "phone");
        Dialog tip = top();
        // Back must leave the tip open, so only an explicit choice closes it.
        assertTrue(back(tip));
        click(tip, "tv_reject");
        assertFalse(tip.isShowing());
        // Reject posts nothing on the bus and leaves the flag false.
        assertTrue(events.isEmpty());
        assertFalse(MMKVUtils.isCheckAgreeAgreemen());
        PrivacyTipDialog.show("", "phone");
        click(top(), "tv_agree");
        // show was given an empty first argument, so 704 is posted with an empty cb and the tag
        // phone.
        assertEquals(Collections.singletonList("704::phone"), events);
        assertTrue(MMKVUtils.isCheckAgreeAgreemen());
    }

    @Test
    public void agreementDialogPicksDialogWebPageOrToast() {
        Constants.PRIVACY_URL = "u-privacy";
        AgreementDialog.show(activity, AgreementDialog.Type.PRIVACY);
        Dialog d = top();
        assertEquals("u-privacy", text(d, "tv_content"));
        assertEquals(ResourceUtil.getString("dradevan_agreement_privacy2"), text(d, "tv_title"));
        click(d, "tv_agree");
        assertFalse(d.isShowing());

        Constants.CHILDREN_URL = "";
        Constants.CHILD_PRIVACY_AGREEMENT_URL = "u-child.html";
        AgreementDialog.show(activity, AgreementDialog.Type.CHILDREN);
        idle();
        // getNextStartedActivity removes the intent it returns, so this check uses it up.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u-child.html", started.getStringExtra(AgreementWebActivity.KEY_URL));

        Constants.THREE_SHARE_URL = "";
        Constants.THREE_SHARE_LIST_URL = "";
        AgreementDialog.show(activity, AgreementDialog.Type.THREE_SHARE);
        idle();
        assertEquals(ResourceUtil.getString("dradevan_url_empty"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kickLineSwitchVisibilityAndConfirmByType() {
        // Type 1 shows the switch-account option, and its confirm finishes the host activity.
        KickLineDialog.show("账号异常", "提示", 1);
        Dialog d = top();
        assertEquals(VISIBLE, v(d, "tv_switch_account").getVisibility());
        assertTrue(back(d));
        click(d, "tv_confirm");
        assertTrue(activity.isFinishing());

        // The first host is finishing, so a new host from newHost is needed for the next dialog.
        activity = newHost();
        MMKVUtils.saveToken("tok-kick");
        KickLineDialog.show("账号在其他设备登录", "下线通知", 0);
        Dialog first = top();
        // Showing the same dialog twice must dismiss the first copy while IS_SHOW stays true.
        KickLineDialog.show("账号在其他设备登录", "下线通知", 0);
        d = top();
        assertFalse(first.isShowing());
        assertTrue(KickLineDialog.IS_SHOW);
        assertEquals(GONE, v(d, "tv_switch_account").getVisibility());
        assertEquals("账号在其他设备登录", text(d, "tv_msg"));
        // Type 0 confirm is expected to post 102 with 3 and clear the saved token set just before.
        click(d, "tv_confirm");
        assertEquals(Collections.singletonList("102:3"), events);
        assertEquals("", MMKVUtils.getToken());
    }

    @Test
    public void indulgeHintConfirmPathsAndPayLimitText() {
        IndulgeHintDialog.show("防沉迷推送", "提醒");
        Dialog first = top();
        // Set before the second show, because the msg key child_16_single_charge in the JSON is
        // expected to be shown as this static text.
        IndulgeHintDialog.CHILD_16_SINGLE_CHARGE = "单笔超限";
        // With 354 as the first argument, the second is read as JSON. amount 50 and month_amount
        // 200 fill the pay-limit format, and title becomes the heading.
        IndulgeHintDialog.show("354", "{\"amount\":\"50\",\"month_amount\":\"200\",\"title\":\"充值限制\",\"msg\":\"child_16_single_charge\"}");
        Dialog d = top();
        assertFalse(first.isShowing());
        assertTrue(IndulgeHintDialog.IS_SHOW);
        assertEquals(String.format(ResourceUtil.getString("dradevan_child_pay_limit"), "50", "200"), text(d, "tv_msg_pay"));
        assertEquals("单笔超限", text(d, "tv_msg"));
        assertEquals("充值限制", text(d, "tv_title"));
        click(d, "tv_confirm");
        assertFalse(d.isShowing());
        // This confirm only closes the dialog; the host keeps running.
        assertFalse(activity.isFinishing());

        LoginResultBean.DataBean kid = account("kid001", "LOGIN_USER");
        // err_code 351 and err_msg on the saved user are expected to drive a follow-up dialog.
        // err_msg becomes its title and CHILD_LIMIT_TIME_MSG its text.
        kid.err_code = 351;
        kid.err_msg = "今日时长已用完";
        MMKVUtils.saveUserInfo(kid);
        IndulgeHintDialog.CHILD_LIMIT_TIME_MSG = "时长限制";
        IndulgeHintDialog.show("未成年提醒", ResourceUtil.getString("dradevan_child_msg"), false);
        d = top();
        assertEquals(GONE, v(d, "tv_switch_account").getVisibility());
        click(d, "tv_confirm");
        Dialog again = top();
        assertEquals("时长限制", text(again, "tv_msg"));
        assertEquals("今日时长已用完", text(again, "tv_title"));
        click(again, "tv_confirm");
        // Confirming the follow-up finishes the host.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartLinksRejectTipAndAgree() {
        Constants.CHILDREN_URL = "u-child";
        FirstStartDialog.show(activity, new SdkConfigBean.DataBean());
        Dialog d = top();
        // Back cannot close the first-start dialog.
        assertTrue(back(d));
        TextView hint = v(d, "tv_hint");
        Spanned s = (Spanned) hint.getText();
        // getSpans returns every clickable link in the hint. Index 0 is checked by its text and
        // the last one only by its length of 11 characters.
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(4, spans.length);
        assertEquals(ResourceUtil.getString("dradevan_child_privacy_agreement"),
                s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
        assertEquals(11, s.getSpanEnd(spans[3]) - s.getSpanStart(spans[3]));
        // Calling the span's onClick directly has the same effect as tapping that text range.
        spans[0].onClick(hint);
        Dialog agreement = top();
        assertEquals("u-child", text(agreement, "tv_content"));
        click(agreement, "tv_agree");

        // The first reject opens a confirmation whose tv_back returns to the still-open dialog. A
        // second reject confirmed with tv_reject closes it, saves the reject flag and posts only
        // 301.
        click(d, "tv_reject");
        click(top(), "tv_back");
        assertTrue(d.isShowing());
        click(d, "tv_reject");
        click(top(), "tv_reject");
        assertFalse(d.isShowing());
        assertTrue(MMKVUtils.isRejectPrivacy());
        assertEquals(Collections.singletonList(301), events);

        // Agreeing on a new dialog records that the privacy dialog was shown, clears the earlier
        // reject flag and posts 300.
        FirstStartDialog.show(activity, new SdkConfigBean.DataBean());
        click(top(), "tv_agree");
        assertTrue(MMKVUtils.isShowPrivacyDialog());
        assertFalse(MMKVUtils.isRejectPrivacy());
        assertTrue(events.contains(300));
    }

    @Test
    public void bindPhoneTipLoadsPictureOpensBindPhoneAndDropsOnAccountChange() throws Exception {
        // The token is saved before show; changing it later is what the last part of the test uses
        // to drop a pending tip.
        MMKVUtils.saveToken("tok-a");
        // The picture is served by the stub, so the tip only appears after the download; await
        // waits on IS_SHOW instead of taking the latest dialog at once.
        String url = Constants.SERVER_URL + "/img/tip.png";
        BindPhoneTipDialog.show(url);
        await(() -> BindPhoneTipDialog.IS_SHOW);
        Dialog tip = top();
        ImageView cover = v(tip, "iv_cover");
        assertEquals(16, cover.getLayoutParams().width);
        click(tip, "iv_cover");
        Dialog bind = top();
        // Opening the bind dialog hides the tip by decor visibility instead of dismissing it, so
        // closing the bind dialog can show it again.
        assertEquals(GONE, tip.getWindow().getDecorView().getVisibility());
        click(bind, "iv_back");
        assertEquals(VISIBLE, tip.getWindow().getDecorView().getVisibility());
        // 返回键关掉绑定手机号弹窗，弱提醒同样重新显示
        click(tip, "iv_cover");
        top().onBackPressed();
        idle();
        assertEquals(VISIBLE, tip.getWindow().getDecorView().getVisibility());
        click(tip, "iv_close");
        assertFalse(BindPhoneTipDialog.IS_SHOW);

        // The query makes this URL differ from the first one; the token changes while the picture
        // is still loading, and the tip must never show for the new account.
        BindPhoneTipDialog.show(url + "?again");
        MMKVUtils.saveToken("tok-b");
        // About one second of idling and 20 ms sleeps gives the download time to finish before
        // IS_SHOW is checked.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse(BindPhoneTipDialog.IS_SHOW);
    }

    /**
     * The index is a child position in the RecyclerView, so that row must already be laid out.
     */
    private static void pickAmount(Dialog d, int index) {
        RecyclerView rv = v(d, "recyclerView");
        rv.getChildAt(index).performClick();
        idle();
        assertTrue(rv.getChildAt(index).isSelected());
    }

    @Test
    public void redPacketWithdrawModesAndUnboundAccounts() throws Exception {
        // With a single withdraw type, the single-payment button is shown instead of the selector.
        RedPacketInfoBean.DataBean data = redPacket("7");
        data.withdraw_type = Collections.singletonList("alipay");
        RedPacketWithdrawDialog.show(data);
        Dialog d = top();
        assertEquals(VISIBLE, v(d, "ll_single_payment").getVisibility());
        pickAmount(d, 0);
        click(d, "ll_single_payment");
        Dialog confirm = top();
        ((EditText) v(confirm, "et_name")).setText("张三");
        ((EditText) v(confirm, "et_account")).setText("zhangsan@example.com");
        // Confirm is expected to close both dialogs, post 316 once and show the success toast;
        // await covers the round trip to the stub.
        click(confirm, "tv_confirm");
        await(() -> !d.isShowing());
        assertFalse(confirm.isShowing());
        assertEquals(Collections.singletonList(316), events);
        assertEquals(ResourceUtil.getString("dradevan_red_pocket_withdraw_success"), ShadowToast.getTextOfLatestToast());

        // No withdraw_type is set here, so the selector is shown; use_rule holds text that
        // refreshed data is expected to replace.
        RedPacketInfoBean.DataBean two = redPacket("8");
        two.use_rule = "旧规则";
        RedPacketWithdrawDialog.show(two);
        Dialog d2 = top();
        assertEquals(VISIBLE, v(d2, "ll_payment_selector").getVisibility());
        pickAmount(d2, 1);
        click(d2, "ll_wechat_btn");
        Dialog bind = top();
        // For id 8 the bind dialog is expected to show the code WX8.
        assertEquals("WX8", text(bind, "tv_code"));
        // Marks the account as bound on the stub before closing, so the refresh that follows the
        // close can see the new state.
        server.bindWeChat("8", true);
        click(bind, "iv_close");
        // A changed rule text shows the dialog reloaded its data; the amount picked earlier, row
        // 1, must stay selected.
        await(() -> !"旧规则".equals(text(d2, "tv_rule")));
        assertTrue(((RecyclerView) v(d2, "recyclerView")).getChildAt(1).isSelected());
    }

    /**
     * Builds a minimal saved user whose alias and show_account are equal; login_type decides the
     * row icon checked below.
     */
    private static LoginResultBean.DataBean account(String alias, String type) {
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.alias = alias;
        user.show_account = alias;
        user.login_type = type;
        return user;
    }

    @Test
    public void accountListRowsIconsAndEditMode() {
        // The phone account is saved last and is expected at row 0 with the phone icon and the
        // last-login marker.
        MMKVUtils.saveUserInfo(account("user01", "LOGIN_USER"));
        MMKVUtils.saveUserInfo(account("13800000000", "LOGIN_PHONE"));
        new AccountFastLoginDialog().show(activity);
        Dialog d = top();
        RecyclerView rv = v(d, "recyclerView");
        assertEquals(2, rv.getChildCount());
        View row = rv.getChildAt(0);
        assertEquals("13800000000", text(row, "tv_account"));
        ImageView icon = v(row, "iv_login_type");
        assertEquals(ResourceUtil.getDrawableId(activity, "ps_new_login_phone_large"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(VISIBLE, v(row, "tv_last_login").getVisibility());

        // Manage mode swaps each row's login button for a delete icon. Clicking the row opens a
        // confirmation whose tv_delete removes both the row and the saved record.
        click(d, "ll_manage");
        row = rv.getChildAt(1);
        assertEquals(VISIBLE, v(row, "iv_delete").getVisibility());
        assertEquals(GONE, v(row, "tv_login").getVisibility());
        row.performClick();
        click(top(), "tv_delete");
        assertEquals(1, rv.getChildCount());
        assertEquals(1, MMKVUtils.getUserInfoList().size());
    }

    @Test
    public void agreementWebActivityLoadsSizesBarAndCloses() {
        String url = Constants.SERVER_URL + "/page/agreement";
        // Built through Robolectric with the URL extra, so the activity is created directly
        // instead of being started from the host.
        AgreementWebActivity a = Robolectric.buildActivity(AgreementWebActivity.class,
                new Intent(activity, AgreementWebActivity.class).putExtra(AgreementWebActivity.KEY_URL, url)).setup().get();
        idle();
        WebView web = v(a, "webView");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Progress is pushed through the chrome client by hand. At 100 the bar height is expected
        // to be 14 dp in pixels, for example 14 at density 1.0 or 42 at 3.0.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        View bar = v(a, "v_scroll_progress");
        assertEquals((int) (14 * a.getResources().getDisplayMetrics().density), bar.getLayoutParams().height);
        v(a, "iv_back").performClick();
        assertTrue(a.isFinishing());
        // Without the URL extra, the activity finishes right after setup.
        assertTrue(Robolectric.buildActivity(AgreementWebActivity.class).setup().get().isFinishing());
    }

    @Test
    public void contractWebActivityLoadsTitlesRefreshesAndClosesFromPage() {
        String url = Constants.SERVER_URL + "/page/contract";
        // The static starter only records an intent on the host; the activity is then built from
        // that intent.
        ContractWebActivity.startContractWebActivity(activity, url, new PayData());
        ContractWebActivity c = Robolectric.buildActivity(ContractWebActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = v(c, "webView");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "签约");
        // The page title is expected to replace the text in the title bar.
        assertEquals("签约", text(c, "title_text"));
        v(c, "refresh_view").performClick();
        idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        ((H5JsPresent) shadowOf(web).getJavascriptInterface("dradevan")).close();
        idle();
        // Calling close on the object registered as the dradevan JavaScript interface must finish
        // the activity, as a call from the page would.
        assertTrue(c.isFinishing());
    }

    @Test
    public void loginChooserOpensPhoneLoginAndSupportFailureShowsMessage() {
        // An empty support URL makes the forget-account link open a message dialog with the
        // url-empty text.
        Constants.SUPPORT_URL = "";
        new MainLoginDialog().show(activity);
        Dialog chooser = top();
        click(chooser, "tv_phone_login");
        Dialog phone = top();
        assertFalse(chooser.isShowing());
        // Opened from the chooser, phone login shows iv_back_first; clicking it later brings the
        // hidden chooser back.
        assertEquals(VISIBLE, v(phone, "iv_back_first").getVisibility());
        click(phone, "tv_forget_account");
        Dialog message = top();
        assertEquals(ResourceUtil.getString("dradevan_url_empty"), text(message, "tv_msg"));
        click(message, "tv_confirm");
        assertFalse(message.isShowing());
        click(phone, "iv_back_first");
        assertTrue(chooser.isShowing());
    }

    /** 以 className 登记的弹窗，布局按名字经 ResourceUtil 加载 */
    private BaseDialog dialog(String className, float dim) {
        // Every dialog here uses the ps_dialog_message layout and only className differs; the
        // tests below show DialogManage telling dialogs apart by that name.
        BaseDialog d = new BaseDialog.Builder(activity, "ps_dialog_message", className).dim(dim).build();
        d.show();
        idle();
        return d;
    }

    private static boolean dimmed(Dialog d) {
        // Tests the dim flag on the window, not the dim amount.
        return (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
    }

    @Test
    public void dialogManageReplacesSameNameAndDimsOnlyTheTop() {
        // With two dialogs open only the newest is dimmed. Showing A again closes the first A and
        // puts the new one at the end of the list. The dim then moves off B.
        BaseDialog a1 = dialog("A", 0.3f);
        BaseDialog b = dialog("B", 0.3f);
        assertFalse(dimmed(a1));
        assertTrue(dimmed(b));
        BaseDialog a2 = dialog("A", 0.3f);
        assertFalse(a1.isShowing());
        assertEquals(Arrays.asList(b, a2), DialogManage.getAllDialog());
        assertFalse(dimmed(b));
        // Dismissing the top dialog gives the dim back to B.
        a2.dismiss();
        idle();
        assertEquals(Collections.singletonList(b), DialogManage.getAllDialog());
        assertTrue(dimmed(b));

        Constants.IS_WINDOW_FOCUS_CHANGED = true;
        // Hiding and showing all dialogs toggles decor visibility while B stays in the list.
        DialogManage.hintAllDialog();
        idle();
        assertEquals(GONE, b.getWindow().getDecorView().getVisibility());
        DialogManage.showAllDialog();
        idle();
        assertEquals(VISIBLE, b.getWindow().getDecorView().getVisibility());

        BaseDialog login = dialog(PhoneLoginDialog.class.getName(), 0.3f);
        BaseDialog pay = dialog(PayDialog.class.getName(), 0.3f);
        BaseDialog h5 = dialog(H5PayDialog.class.getName(), 0.3f);
        BaseDialog red = dialog(WithDrawConfirmDialog.class.getName(), 0.3f);
        // Each closer removes only its own classes. closePayDialog(true) removes H5PayDialog but
        // keeps PayDialog, so B and the pay dialog remain.
        DialogManage.closeLoginDialog();
        DialogManage.closePayDialog(true);
        DialogManage.closeRedPacketDialog();
        idle();
        assertFalse(login.isShowing() || h5.isShowing() || red.isShowing());
        assertEquals(Arrays.asList(b, pay), DialogManage.getAllDialog());
    }

    @Test
    public void floatBallDuplicateDroppedAndTapOpensUserCentre() {
        Constants.USER_CENTER_URL = Constants.SERVER_URL + "/page/user";
        MMKVUtils.saveToken("tok-ball");
        FloatBallHelper.get().show();
        Dialog ball = top();
        // A second BaseDialog with the float ball's class name still shows but is not added to the
        // list, so only the first ball is tracked.
        BaseDialog copy = dialog(FloatBallHelper.class.getName(), 0f);
        assertEquals(Collections.singletonList(ball), DialogManage.getAllDialog());
        assertTrue(copy.isShowing());
        click(ball, "iv_ball");
        WebView web = v(top(), "webView");
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The user-centre page is expected to load with the saved token in its query.
        assertTrue(loaded, loaded.startsWith(Constants.USER_CENTER_URL) && loaded.contains("token=tok-ball"));
    }

    @Test
    public void dialogStackRemovesFromMatchAndShowsPrevious() {
        // A is shown and dismissed, so it can be placed at the bottom of the stack by hand with a
        // dialog that is not showing.
        BaseDialog a = dialog("A", 0f);
        a.dismiss();
        for (String n : new String[]{"B", "C", "D"}) {
            DialogManage.addDialogToStack(dialog(n, 0f));
        }
        DialogManage.dialogStack.add(0, a);
        // Stack is A, B, C, D; removing C also drops D above it, which leaves A and B, so the size
        // is 2.
        DialogManage.removeDialogFromStack("C");
        assertEquals(2, DialogManage.dialogStack.size());
        // A was dismissed before, so its showing again proves showPreviousDialog reached it.
        DialogManage.showPreviousDialog();
        assertTrue(a.isShowing());
        DialogManage.clearDialogStack();
        // After clearing, a stack holding only a main-login dialog is expected to report
        // isShowDialog as false.
        DialogManage.addDialogToStack(dialog(MainLoginDialog.class.getName(), 0f));
        assertFalse(DialogManage.isShowDialog());
    }
}
