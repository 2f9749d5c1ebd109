/*
 * Runs login, registration, phone, one-key, bind-phone, logout and minor-limit flows through the
 * SDK's dialogs and presenters against a local stub, including its WebSocket endpoint. setUp makes
 * the presenter the socket listener, pre-accepts the agreement and points SOCKET_URL at the stub.
 * It also fills the three IndulgeHintDialog messages with known text so they can be matched. Bus
 * events 100, 305 and 102 are recorded as strings. Requests and socket traffic finish
 * asynchronously, so tests wait on events, on dialogs found by class name and on stub state.
 */
package com.dradevan.sdk.ui.present;

import static com.dradevan.UiTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.AuthBean;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.present.DradeVanPresent;
import com.dradevan.base.present.PowerOneKeyLoginPresent;
import com.dradevan.base.socket.WebSocketHelper;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.ui.dialog.*;
import com.dradevan.stub.SdkServerStub;
import com.dradevan.stub.carrier.OneKeyLoginStub;
import com.fm.openinstall.OpenInstall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity activity;
    private SdkServerStub server;
    private final List<String> events = new ArrayList<>();
    private final EventReceiver receiver = new EventReceiver() {
        @Subscribe(100) public void login(LoginResultBean.DataBean u) { events.add("100:" + u.alias); }
        @Subscribe(305) public void auth(AuthBean a) { events.add("305:" + a.is_adult + "|" + a.age); }
        @Subscribe(102) public void logout(int type) { events.add("102:" + type); }
    };

    @Before
    public void setUp() throws Exception {
        server = startSdk();
        PowerBase.webSocketListener = DradeVanPresent.getInstance(); // as DradeVan.onCreate sets it
        activity = PowerBase.mActivity;
        // The agreement is pre-accepted so login does not stop at PrivacyTipDialog;
        // accountLoginAfterAgreement clears it to test that stop.
        MMKVUtils.setCheckAgreeAgreement(true);
        Constants.SOCKET_URL = "ws://127.0.0.1:" + server.port() + "/socket";
        // Set in every setUp because the minor-limit tests match these exact strings.
        IndulgeHintDialog.CHILD_LIMIT_TIME_MSG = "时段限制";
        IndulgeHintDialog.CHILD_AGE_LIMIT_MSG = "年龄限制";
        IndulgeHintDialog.CHILD_OFFLINE_MSG = "时长用完";
        PowerBase.poweEventBus.register(receiver);
    }

    @After
    public void tearDown() throws Exception {
        PowerBase.poweEventBus.unregister(receiver);
        WebSocketHelper.disconnect();
        server.shutdown();
        // Static one-key settings are reset so a test that enables them does not affect the next
        // one.
        Constants.PHONE_ONE_KEY_SECRET = "";
        OneKeyLoginStub.setNumber(null);
    }

    private static BaseDialog find(Class<?> c) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and requires isShowing, since the shown-dialog list can still hold
        // dialogs that were dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Compared against the full class name, which is what each BaseDialog keeps in
            // className.
            if (d instanceof BaseDialog && ((BaseDialog) d).className.equals(c.getName()) && d.isShowing()) {
                return (BaseDialog) d;
            }
        }
        return null;
    }

    /** 等到 c 的弹窗显示，返回最新的一个 */
    private static BaseDialog top(Class<?> c) throws InterruptedException {
        // Searches again after the wait, so the returned dialog is the newest one showing at that
        // moment.
        await(() -> find(c) != null);
        return find(c);
    }

    private static View row(RecyclerView rv, int i, String id) {
        return v(rv.getChildAt(i), id);
    }

    private static void type(Dialog d, String id, String text) {
        ((TextView) v(d, id)).setText(text);
    }

    private final Map<View, Long> clicked = new HashMap<>();

    /** 点击（同一按钮 500ms 内再点会被防爆点击丢掉，先等过去） */
    private void click(View view) throws InterruptedException {
        // Records the new time and gets the previous one. On a repeat click it sleeps until 550 ms
        // after the last click, for example 450 ms for a repeat 100 ms later, then records the
        // real click time.
        Long last = clicked.put(view, System.currentTimeMillis());
        if (last != null) {
            Thread.sleep(Math.max(0, last + 550 - System.currentTimeMillis()));
            clicked.put(view, System.currentTimeMillis());
        }
        view.performClick();
        // Idles after the click so main-looper work it posted runs before the caller looks.
        idle();
    }

    private void click(Dialog d, String id) throws InterruptedException {
        click(v(d, id));
    }

    /**
     * Returns the dialog without waiting for the login result; callers await that themselves.
     */
    private BaseDialog accountLogin(String alias, String pw) throws InterruptedException {
        new AccountLoginDialog().show(activity);
        BaseDialog d = top(AccountLoginDialog.class);
        type(d, "et_account", alias);
        type(d, "et_pw", pw);
        click(d, "tv_login");
        return d;
    }

    /** 注册（即登录）后登出，留下账号与其保存的记录 */
    private void account(String alias) throws InterruptedException {
        // Registering also logs in, so waiting for 100 with the alias makes sure the session
        // exists before handleLogout(1) must succeed. Clearing events leaves each test's list to
        // its own actions.
        LoginPresent.register(alias, "secret1");
        await(() -> events.contains("100:" + alias));
        assertTrue(DradeVanPresent.handleLogout(1));
        events.clear();
    }

    @Test
    public void accountLoginAfterAgreement() throws Exception {
        account("player01");
        // With the flag cleared, the login click first shows PrivacyTipDialog. Agreeing is
        // expected to carry on with the login, which the stub refuses for the wrong password while
        // the dialog stays open.
        MMKVUtils.setCheckAgreeAgreement(false);
        BaseDialog d = accountLogin("player01", "wrongpw1");
        click(top(PrivacyTipDialog.class), "tv_agree");
        awaitToast("密码错误");
        assertTrue(d.isShowing());
        type(d, "et_pw", "secret1");
        click(d, "tv_login");
        await(() -> events.contains("100:player01"));
        await(() -> !d.isShowing());
    }

    @Test
    public void registerNewAliasRefuseTaken() throws Exception {
        // Counted before the loop because earlier tests may have added register reports; only one
        // more is expected for the two tries.
        int reported = Collections.frequency(OpenInstall.reports(), "register");
        for (int i = 0; i < 2; i++) {
            new AccountRegisterDialog().show(activity);
            BaseDialog d = top(AccountRegisterDialog.class);
            type(d, "et_account", "newbie01");
            type(d, "et_pw", "secret1");
            click(d, "tv_register");
            if (i == 0) {
                await(() -> events.contains("100:newbie01"));
            } else {
                awaitToast("账号已存在");
                assertTrue(d.isShowing());
            }
        }
        assertEquals(reported + 1, Collections.frequency(OpenInstall.reports(), "register"));
        // The taken alias adds no event; 305:1|18 is the auth event that follows the successful
        // register.
        assertEquals(Arrays.asList("100:newbie01", "305:1|18"), events);
    }

    @Test
    public void phoneLoginWithSentCode() throws Exception {
        new PhoneLoginDialog().show(activity);
        BaseDialog d = top(PhoneLoginDialog.class);
        boolean debug = LogTool.isDebug;
        // Five logo taps are expected to flip LogTool.isDebug; the old value is restored at once
        // so later tests see it unchanged.
        for (int i = 0; i < 5; i++) {
            v(d, "iv_logo").performClick();
        }
        assertEquals(!debug, LogTool.isDebug);
        LogTool.isDebug = debug;

        String phone = "13800000001";
        type(d, "et_phone", phone);
        click(d, "get_code");
        await(() -> text(d, "get_code").contains("秒后"));
        // The code is read back from the stub; the wrong code typed first is a six-digit value
        // chosen to differ from it.
        String code = server.lastCode(phone, "login");
        type(d, "et_phone_code", code.equals("111111") ? "222222" : "111111");
        click(d, "tv_login");
        awaitToast("验证码错误");
        type(d, "et_phone_code", code);
        click(d, "tv_login");
        await(() -> events.contains("100:" + phone));
        await(() -> !d.isShowing());
    }

    @Test
    public void savedAccountsLoginAndDelete() throws Exception {
        account("alpha001");
        account("beta0001");
        new AccountFastLoginDialog().show(activity);
        BaseDialog d = top(AccountFastLoginDialog.class);
        RecyclerView rv = v(d, "recyclerView");
        // Rows are bound asynchronously, so the child count is awaited before the rows are read.
        await(() -> rv.getChildCount() == 2);
        // beta0001 logged in last, so it is expected first and marked last-login.
        assertEquals("beta0001", ((TextView) row(rv, 0, "tv_account")).getText().toString());
        assertEquals(View.VISIBLE, row(rv, 0, "tv_last_login").getVisibility());
        assertEquals(View.GONE, row(rv, 1, "tv_last_login").getVisibility());
        click(row(rv, 1, "tv_login"));
        await(() -> events.contains("100:alpha001"));
        await(() -> !d.isShowing());
        assertTrue(DradeVanPresent.handleLogout(1));

        // 管理：确认后删除，最后一条不删
        new AccountFastLoginDialog().show(activity);
        BaseDialog m = top(AccountFastLoginDialog.class);
        RecyclerView list = v(m, "recyclerView");
        await(() -> list.getChildCount() == 2);
        click(m, "ll_manage");
        click(list.getChildAt(0));
        // The delete confirmation is a separate dialog, taken as the latest one shown.
        click(ShadowDialog.getLatestDialog(), "tv_delete");
        await(() -> list.getChildCount() == 1 && MMKVUtils.getUserInfoList().size() == 1);
        // Clicking the only remaining row in manage mode must only toast, and the record stays.
        click(list.getChildAt(0));
        awaitToast(ResourceUtil.getString("dradevan_delete_account_last_record_tip"));
        assertEquals(1, MMKVUtils.getUserInfoList().size());
    }

    @Test
    public void refusedSavedKeyFallsBackToLogin() throws Exception {
        // A saved user whose stored password the stub does not accept. Quick login with it must
        // drop the record, fall back to MainLoginDialog and post no event.
        LoginResultBean.DataBean ghost = new LoginResultBean.DataBean();
        ghost.alias = ghost.show_account = "ghost001";
        ghost.password = "stale-key";
        ghost.login_type = "LOGIN_USER";
        MMKVUtils.saveUserInfo(ghost);
        new AccountFastLoginDialog().show(activity);
        RecyclerView rv = v(top(AccountFastLoginDialog.class), "recyclerView");
        await(() -> rv.getChildCount() == 1);
        click(row(rv, 0, "tv_login"));
        top(MainLoginDialog.class);
        assertTrue(MMKVUtils.getUserInfoList().isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void oneKeyLoginOrPhoneFallback() throws Exception {
        // With the stub's secret and a number set on the carrier stub, the loading dialog is
        // expected to finish a one-key login as that number.
        Constants.PHONE_ONE_KEY_SECRET = SdkServerStub.ONE_KEY_SECRET;
        OneKeyLoginStub.setNumber("13900000002");
        PowerOneKeyLoginPresent.showLoadingDialog(5000);
        await(() -> events.contains("100:13900000002"));
        assertEquals("LOGIN_ONEKEY", MMKVUtils.getUserInfo().login_type);
        assertTrue(DradeVanPresent.handleLogout(1));

        // With no number the one-key path falls back to the chooser. The test then walks phone
        // login, back and account login from there.
        OneKeyLoginStub.setNumber(null);
        PowerOneKeyLoginPresent.showLoadingDialog(5000);
        click(top(MainLoginDialog.class), "tv_phone_login");
        click(top(PhoneLoginDialog.class), "iv_back_first");
        click(top(MainLoginDialog.class), "tv_account_login");
        top(AccountLoginDialog.class);
    }

    @Test
    public void bindPhone() throws Exception {
        LoginPresent.register("binder01", "secret1");
        await(() -> events.contains("100:binder01"));
        new BindPhoneDialog().show();
        // A one-element array so the lambda can store the result.
        Boolean[] result = {null};
        // The listener receives whether binding succeeded and is set right after show, before any
        // bind request.
        BindPhoneDialog.setOnDismissListener(ok -> result[0] = ok);
        BaseDialog d = top(BindPhoneDialog.class);
        String phone = "13700000003";
        type(d, "et_phone", phone);
        click(d, "tv_send");
        await(() -> server.lastCode(phone, "bindPhone") != null);
        type(d, "et_verify", server.lastCode(phone, "bindPhone"));
        click(d, "tv_bind");
        await(() -> result[0] != null);
        assertTrue(result[0]);
        assertEquals(phone, text(top(SetSuccessDialog.class), "tv_content"));
        // The bound phone is also saved into the stored user.
        assertEquals(phone, MMKVUtils.getUserInfo().mobile);
    }

    @Test
    public void afterLoginEffects() throws Exception {
        account("effect01");
        BaseDialog d = accountLogin("effect01", "secret1");
        // Two events are expected, 100 then 305; the socket connection follows login and is
        // awaited last.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("100:effect01", "305:1|18"), events);
        assertFalse(MMKVUtils.getToken().isEmpty());
        // The account just logged in is saved at the front of the saved list.
        assertEquals("effect01", MMKVUtils.getUserInfoList().get(0).alias);
        await(() -> !d.isShowing());
        await(() -> WebSocketHelper.isConnected && server.openSockets() == 1);
    }

    @Test
    public void logoutKickAndIndulgePush() throws Exception {
        LoginPresent.register("kicked01", "secret1");
        await(() -> events.contains("100:kicked01") && server.openSockets() == 1);
        // Logout with type 1 posts 102:1, clears the token and is expected to close the socket on
        // the stub.
        assertTrue(DradeVanPresent.handleLogout(1));
        assertTrue(events.contains("102:1") && MMKVUtils.getToken().isEmpty());
        await(() -> server.openSockets() == 0);

        accountLogin("kicked01", "secret1");
        await(() -> server.openSockets() == 1 && WebSocketHelper.isConnected);
        // Pushed through the stub's socket. PUSH_INDULGE opens the indulge dialog with the pushed
        // message, and PUSH_KICK opens the kick dialog.
        server.pushToSocket("{\"code\":" + DradeVanPresent.PUSH_INDULGE + ",\"msg\":\"防沉迷推送\"}");
        assertEquals("防沉迷推送", text(top(IndulgeHintDialog.class), "tv_msg"));
        server.pushToSocket("{\"code\":" + DradeVanPresent.PUSH_KICK + ",\"msg\":\"账号已在别处登录\"}");
        BaseDialog kick = top(KickLineDialog.class);
        assertEquals("账号已在别处登录", text(kick, "tv_msg"));
        assertEquals(View.GONE, v(kick, "tv_switch_account").getVisibility());
        // Confirming the kick posts 102 with 3 and closes the socket. It also shows
        // AccountFastLoginDialog, and the open indulge dialog must be gone.
        click(kick, "tv_confirm");
        await(() -> events.contains("102:3") && server.openSockets() == 0);
        top(AccountFastLoginDialog.class);
        assertNull(find(IndulgeHintDialog.class));

        // 握手 401（token 失效）
        MMKVUtils.saveToken("stale-token");
        // Connecting with a token the stub does not know must end in the kick dialog showing the
        // unauthorized text.
        WebSocketHelper.connect();
        await(() -> find(KickLineDialog.class) != null);
        assertEquals(ResourceUtil.getString("dradevan_kick_line_unauthorized"), text(find(KickLineDialog.class), "tv_msg"));
    }

    @Test
    public void invalidInputRefused() throws Exception {
        // An empty account is checked before the password, so the password message only appears
        // once an account is typed.
        BaseDialog d = accountLogin("", "");
        awaitToast(ResourceUtil.getString("dradevan_please_input_account_phone"));
        type(d, "et_account", "player01");
        click(d, "tv_login");
        awaitToast(ResourceUtil.getString("dradevan_hint_input_pw"));

        new AccountRegisterDialog().show(activity);
        BaseDialog r = top(AccountRegisterDialog.class);
        // ab has 2 characters and the password 12 also 2, both below the 6 to 20 range in the
        // messages.
        type(r, "et_account", "ab");
        type(r, "et_pw", "secret1");
        click(r, "tv_register");
        awaitToast("账号须为6-20位字母或数字");
        type(r, "et_account", "player01");
        type(r, "et_pw", "12");
        click(r, "tv_register");
        awaitToast("密码须为6-20位，不能包含空格");

        new PhoneLoginDialog().show(activity);
        BaseDialog p = top(PhoneLoginDialog.class);
        type(p, "et_phone", "12345");
        click(p, "get_code");
        awaitToast("手机号格式不正确");

        new BindPhoneDialog().show();
        BaseDialog b = top(BindPhoneDialog.class);
        type(b, "et_phone", "13700000004");
        type(b, "et_verify", "12");
        click(b, "tv_bind");
        awaitToast("验证码格式不正确");
        // A short wait, then the stub shows no code request for the bad phone; the bind dialog
        // stays open and no event was posted.
        Thread.sleep(200);
        assertNull(server.lastCode("12345", "login"));
        assertTrue(b.isShowing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void minorLimit351And352() throws Exception {
        account("minor001");
        String[][] cases = {{"351", "时段限制"}, {"352", "年龄限制"}};
        for (String[] c : cases) {
            // The stub refuses this alias with 351 or 352. Each code must show its own message
            // under the same title without logging in.
            server.setLoginLimit("minor001", Integer.parseInt(c[0]));
            accountLogin("minor001", "secret1");
            // The message text is part of the wait because the previous round's dialog could
            // otherwise be found first.
            await(() -> find(IndulgeHintDialog.class) != null && c[1].equals(text(find(IndulgeHintDialog.class), "tv_msg")));
            assertEquals("防沉迷提醒", text(find(IndulgeHintDialog.class), "tv_title"));
        }
        assertTrue(events.isEmpty());
        // No token is saved after the refused logins.
        assertTrue(MMKVUtils.getToken().isEmpty());
    }

    @Test
    public void minorTimeOut() throws Exception {
        account("young001");
        // Marked as a minor, the auth event is expected as 305:0|17.
        server.setMinor("young001", true);
        accountLogin("young001", "secret1");
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("100:young001", "305:0|17"), events);
        await(() -> WebSocketHelper.isConnected);
        // Idles to 600 s before MINOR_PLAY_SECONDS. After the confirm, 590 s more reaches 10 s
        // before the limit with no dialog. Then 11 s more passes the limit by 1 s, when the
        // time-used-up dialog must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SdkServerStub.MINOR_PLAY_SECONDS - 600));
        server.pushToSocket("{\"code\":" + DradeVanPresent.PUSH_INDULGE + ",\"msg\":\"防沉迷推送\"}");
        click(top(IndulgeHintDialog.class), "tv_confirm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(590));
        assertNull(find(IndulgeHintDialog.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("时长用完", text(top(IndulgeHintDialog.class), "tv_msg"));
    }

    @Test
    public void logoutWithoutSessionShowsLoginAgain() throws Exception {
        // Without a session handleLogout returns false. LoginPresent.handleLogout with type 2 then
        // shows the login chooser and posts no event.
        assertFalse(DradeVanPresent.handleLogout(2));
        LoginPresent.handleLogout(2);
        top(MainLoginDialog.class);
        assertTrue(events.isEmpty());
    }
}
