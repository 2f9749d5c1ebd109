/*
 * Robolectric tests that call AwSdkPlugin as Unity would and read the results from UnityBridge.
 * Results arrive under callback ids 1 to 15 and are recorded in got as "id:message". setUp
 * replaces the event bus and clears the dialog list and the lifecycle observers, so plug-ins from
 * earlier tests receive nothing. It then starts the server, sets up UnityGameActivity, initializes
 * a new plug-in, registers every id and clears the carrier number. The helpers chain together:
 * login first runs initAndAgree unless the privacy status is already 1, then logs in with one key.
 * tearDown takes the activity through pause, stop and destroy, so the plug-in sees the game end.
 */
package com.norrono.unitysdk.plugins;

import static com.dradevan.UiTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradevan.UiTestKit;
import com.dradevan.base.PowerBase;
import com.dradevan.base.callback.PoweEventBus;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.sdk.ui.dialog.DialogManage;
import com.dradevan.stub.SdkServerStub;
import com.dradevan.stub.carrier.OneKeyLoginStub;
import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.example.UnityGameActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Each job started through AwSdkPlugin as Unity starts it; the result read from what UnityBridge delivers. */
@RunWith(RobolectricTestRunner.class)
public class AwSdkPluginTest {
    /**
     * Only ids from INIT to BEAT inclusive are registered by setUp; a new id outside that range
     * gets no callback.
     */
    private static final int INIT = 1, LOGIN = 2, LOGOUT = 3, AUTH = 4, EXIT = 5, SAVE = 6, GET = 7, INDENT = 8,
            PAY = 9, LOAD_AD = 10, SHOW_AD = 11, EMULATOR = 12, CMD = 13, OTHER_CMD = 14, BEAT = 15;
    /**
     * Copy-on-write, so the test can stream or copy the list while callbacks keep appending to it.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private SdkServerStub server;
    private ActivityController<UnityGameActivity> game;
    private AwSdkPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // A fresh bus drops subscribers that plug-ins from earlier tests left behind.
        PowerBase.poweEventBus = new PoweEventBus();
        DialogManage.getAllDialog().clear();
        // One plug-in per game process: drop the ones earlier tests added.
        ((List<?>) ReflectionHelpers.getField(LifecycleNotifyManager.getInstance(), "observers")).clear();
        server = SdkServerStub.start();
        game = Robolectric.buildActivity(UnityGameActivity.class).setup();
        plugin = new AwSdkPlugin();
        plugin.initialize();
        for (int id = INIT; id <= BEAT; id++) {
            // The lambda needs an effectively final copy of the loop variable.
            int callbackId = id;
            UnityBridge.getInstance().register(id, msg -> got.add(callbackId + ":" + msg));
        }
        // With no number set, a later one-key login cannot succeed until login sets a number.
        OneKeyLoginStub.setNumber(null);
    }

    @After
    public void tearDown() throws Exception {
        game.pause().stop().destroy();
        server.shutdown();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // A failed wait also prints everything received so far.
        UiTestKit.await(done, () -> "got " + got);
    }

    private void awaitGot(String message) throws InterruptedException {
        await(() -> got.contains(message));
    }

    private void click(String id) throws InterruptedException {
        // Blocks until a shown dialog contains the view, then clicks that view.
        UiTestKit.click(dialogWith(id), id);
    }

    private void initAndAgree() throws InterruptedException {
        plugin.initSdk(INIT);
        click("tv_agree");
        // Agreeing to the privacy dialog delivers "1:1". Rejecting is covered in its own test.
        awaitGot(INIT + ":1");
    }

    /** One-key login with the number the carrier stand-in is given, or a saved account's row once there is one. */
    private JSONObject login() throws InterruptedException {
        // The status is -1 before any answer, 0 after a rejection and 1 after agreement.
        if (plugin.getPrivacyAgreeStatus() != 1) {
            initAndAgree();
        }
        OneKeyLoginStub.setNumber("13800000001");
        // Read before startLogin: once an account is saved, login shows a saved-account dialog
        // that needs a tv_login tap instead of logging in directly.
        boolean saved = !MMKVUtils.getUserInfoList().isEmpty();
        // Earlier login messages are dropped, so the first match found below belongs to this
        // login.
        got.removeIf(m -> m.startsWith(LOGIN + ":"));
        plugin.startLogin(LOGIN);
        if (saved) {
            click("tv_login");
        }
        await(() -> got.stream().anyMatch(m -> m.startsWith(LOGIN + ":")));
        return json(got.stream().filter(m -> m.startsWith(LOGIN + ":")).findFirst().get());
    }

    private static JSONObject json(String message) {
        // Only the first colon separates the id, so the message itself may contain colons. For
        // example, "2:{\"mobile\":\"1\"}" parses to {"mobile":"1"}.
        return JSON.parseObject(message.substring(message.indexOf(':') + 1));
    }

    private void awaitJson(int id, String expected) throws InterruptedException {
        // Compares parsed objects, so the key order in the expected text does not matter.
        await(() -> got.stream().anyMatch(m -> m.startsWith(id + ":") && json(m).equals(JSON.parseObject(expected))));
    }

    @Test
    public void initSdkThenRejectOrAgree() throws Exception {
        assertEquals(-1, plugin.getPrivacyAgreeStatus());
        plugin.initSdk(INIT);
        // The reject button has to be tapped twice, each time on a dialog holding tv_reject,
        // before "1:0" arrives.
        click("tv_reject");
        click("tv_reject");
        awaitGot(INIT + ":0");
        assertEquals(0, plugin.getPrivacyAgreeStatus());
        assertTrue(MMKVUtils.isRejectPrivacy());

        initAndAgree();
        assertEquals(1, plugin.getPrivacyAgreeStatus());
    }

    @Test
    public void initSdkAgainDeliversEachEventOnce() throws Exception {
        plugin.initSdk(INIT);
        click("tv_reject");
        click("tv_reject");
        awaitGot(INIT + ":0");
        // login sees status 0 and runs initSdk again. The checks show that the second init and the
        // login are each delivered exactly once.
        login();
        assertEquals(1, got.stream().filter(m -> m.startsWith(INIT + ":1")).count());
        assertEquals(1, got.stream().filter(m -> m.startsWith(LOGIN + ":")).count());
    }

    @Test
    public void startLoginSendsUserAndAuthData() throws Exception {
        plugin.setAuthCallback(AUTH);
        JSONObject user = login();
        assertEquals("13800000001", user.getString("mobile"));
        assertFalse(user.getString("token").isEmpty());
        // The auth message is "1|" followed by sex, age and birth_date from the login result,
        // joined with "|".
        awaitGot(AUTH + ":1|" + user.getString("sex") + "|" + user.getString("age") + "|" + user.getString("birth_date"));
    }

    @Test
    public void logoutSwitchAccountAndAccountDelete() throws Exception {
        plugin.setLogoutCallback(LOGOUT);
        login();
        plugin.logout();
        // logout answers 1, switchAccount answers 3 and opens the account dialog with tv_add, and
        // accountDelete answers 2 and empties the saved list.
        awaitGot(LOGOUT + ":1");

        got.clear();
        login();
        plugin.switchAccount();
        awaitGot(LOGOUT + ":3");
        dialogWith("tv_add");

        got.clear();
        login();
        // Logging in again with the same number leaves only one saved account.
        assertEquals(1, MMKVUtils.getUserInfoList().size());
        plugin.accountDelete();
        awaitGot(LOGOUT + ":2");
        assertTrue(MMKVUtils.getUserInfoList().isEmpty());
    }

    @Test
    public void showAgreementDialogPopOnlyCloses() throws Exception {
        initAndAgree();
        got.clear();
        plugin.showAgreementDialogPop("{}");
        click("tv_agree");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This agreement popup only closes; tapping agree delivers no callback.
        assertTrue(got.isEmpty());
    }

    @Test
    public void exitGameConfirmAndCancel() throws Exception {
        initAndAgree();
        plugin.setExitGameCallback(EXIT);
        plugin.exitGame();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        plugin.exitGame();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Index 0 holds the init "1:1", so the next two entries are the confirm (1) and cancel (0)
        // answers in order.
        assertEquals(List.of(EXIT + ":1", EXIT + ":0"), got.subList(1, 3));
    }

    @Test
    public void channelTypeAndPackageId() throws Exception {
        initAndAgree();
        assertEquals("default", plugin.getChannelType());
        assertEquals("1001", plugin.getPackageID());
    }

    @Test
    public void gameDataSavedAndRead() throws Exception {
        plugin.setSaveGameDataCallback(SAVE);
        plugin.setGetGameDataCallback(GET);
        login();
        plugin.saveGameData("slot1", "level=3");
        awaitJson(SAVE, "{\"key\":\"slot1\",\"result\":1}");
        plugin.getGameData("slot1");
        awaitJson(GET, "{\"data\":\"level=3\",\"key\":\"slot1\"}");
    }

    @Test
    public void payUnpaidThenPaidAndNothingBeforeLogin() throws Exception {
        plugin.setPayCallback(PAY);
        plugin.setQueryGameIndentCallback(INDENT);
        String order = "{\"orderNum\":\"G1\",\"price\":\"6\",\"name\":\"60钻石\",\"goodsId\":\"g60\",\"serverId\":\"s1\",\"roleId\":\"r1\"}";
        initAndAgree();
        plugin.pay(order);
        // Before login, pay shows nothing: the latest dialog is the privacy one, which has already
        // closed.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        login();
        plugin.pay(order);
        click("ll_pay_types");
        v(dialogWith("ll_pay_types"), "ll_pay_types");
        ((ViewGroup) v(ShadowDialog.getLatestDialog(), "ll_pay_types")).getChildAt(0).performClick();
        awaitGot(PAY + ":0");
        plugin.queryGameIndent("G1");
        awaitGot(INDENT + ":0");

        plugin.pay(order);
        dialogWith("ll_pay_types");
        // Marking G1 paid before the click turns both the pay result and the later query into 1.
        server.markPaid("G1");
        ((ViewGroup) v(ShadowDialog.getLatestDialog(), "ll_pay_types")).getChildAt(0).performClick();
        awaitGot(PAY + ":1");
        plugin.queryGameIndent("G1");
        awaitGot(INDENT + ":1");
    }

    @Test
    public void terminationAndGameReportsReachTheServer() throws Exception {
        initAndAgree();
        plugin.termination("2");
        plugin.enterGameMain("s1", "r1");
        for (String type : new String[]{"newrole", "entersvr", "levelup"}) {
            plugin.gameReport("{\"reportType\":\"" + type + "\",\"gameReportData\":{\"server_id\":\"s2\",\"role_id\":\"r2\",\"game_level\":5}}");
        }
        plugin.gameReport("{\"event_name\":\"open_shop\",\"ext\":{\"shop\":\"gems\"}}");
        // Waits for the custom event, then checks the four typed reports. levelup keeps game_level
        // as the number 5 inside properties.
        await(() -> ids().contains("open_shop"));
        assertTrue(ids().containsAll(List.of("termination", "entersvr", "newrole", "levelup")));
        JSONObject levelUp = server.reportedEvents().stream().filter(e -> "levelup".equals(e.getString("event_id"))).findFirst().get();
        assertEquals(5, levelUp.getJSONObject("properties").getIntValue("game_level"));
    }

    private List<String> ids() {
        // The event_id of each event the server recorded, in the order it arrived.
        return server.reportedEvents().stream().map(e -> e.getString("event_id")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void loadAndShowAd() throws Exception {
        plugin.loadAd("1", "p1", "u1", LOAD_AD);
        plugin.showAd("1", "p1", "u1", SHOW_AD);
        // Before init, load and show each answer -2 at once, with no waiting.
        assertEquals(List.of(LOAD_AD + ":-2", SHOW_AD + ":-2"), got);
        initAndAgree();
        plugin.loadAd("1", "p1", "u1", LOAD_AD);
        awaitGot(LOAD_AD + ":1");
        plugin.showAd("1", "p1", "u1", SHOW_AD);
        awaitGot(SHOW_AD + ":0");
        // Five seconds of looper time let the shown ad deliver 2 and then 1. The -2 entries from
        // before init are filtered out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(SHOW_AD + ":0", SHOW_AD + ":2", SHOW_AD + ":1"),
                got.stream().filter(m -> m.startsWith(SHOW_AD + ":") && !m.endsWith("-2")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void isEmulatorAnswers() {
        plugin.isEmulator(EMULATOR);
        // Answered synchronously: 0 under Robolectric.
        assertEquals(List.of(EMULATOR + ":0"), got);
    }

    @Test
    public void c2sCmdRepliesToItsCallback() throws Exception {
        initAndAgree();
        // The body is a JSON string nested inside a string. It comes back unchanged as data, with
        // success true for "sign" and false for "fail".
        plugin.c2sCmd(CMD, "{\"cmd\":\"sign\",\"body\":\"{\\\"day\\\":1}\"}");
        plugin.c2sCmd(OTHER_CMD, "{\"cmd\":\"fail\",\"body\":\"no\"}");
        awaitJson(CMD, "{\"data\":\"{\\\"day\\\":1}\",\"success\":true}");
        awaitJson(OTHER_CMD, "{\"data\":\"no\",\"success\":false}");
    }

    @Test
    public void heartbeatTicksUntilStoppedOrDestroyed() {
        plugin.startHeartbeatTimer(1000, BEAT);
        assertEquals("1", plugin.getHeartbeatTimerStatus());
        // A 1000 ms period over 3100 ms of looper time gives three ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(3, got.size());
        plugin.stopHeartbeatTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, got.size());
        assertEquals("0", plugin.getHeartbeatTimerStatus());

        plugin.startHeartbeatTimer(1000, BEAT);
        // Destroying the activity stops a running timer just as stopHeartbeatTimer does, so the
        // count stays at 3.
        game.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, got.size());
        // A new activity is built so that tearDown has a live one to destroy.
        game = Robolectric.buildActivity(UnityGameActivity.class).setup();
    }

    @Test
    public void miniProgramAndSharesGoToWeChat() throws Exception {
        initAndAgree();
        plugin.startMiniProgram("{\"origAppId\":\"gh_1\",\"path\":\"pages/a\",\"miniProgramType\":0}");
        // origAppId becomes userName in the launch request.
        assertEquals("gh_1", ((com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req) WXAPIFactory.lastReq).userName);
        plugin.shareText(0, "来玩", "x");
        assertNotNull(WXAPIFactory.lastReq);
        plugin.shareUrl("{\"type\":1,\"url\":\"https://example.org/a\",\"title\":\"t\",\"msg\":\"m\",\"toShareScope\":1}");
        assertTrue(WXAPIFactory.lastReq instanceof com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req);
    }

    @Test
    public void lifecycleIsForwarded() throws Exception {
        initAndAgree();
        plugin.showAgreementDialogPop("{}");
        Dialog dialog = dialogWith("tv_agree");
        // Losing focus and stopping hides the agreement popup; restarting and resuming shows it
        // again. Both directions reach the plug-in through UnityGameActivity.
        game.windowFocusChanged(false);
        game.pause().stop();
        idle();
        assertFalse(dialog.isShowing());
        game.restart().start().resume();
        idle();
        assertTrue(dialog.isShowing());
    }
}
