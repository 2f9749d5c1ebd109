/*
 * Drives SigmobAdPresent through the Robolectric looper and checks the exact sequence of ad events
 * posted on PowerBase.poweEventBus. Recorder subscribes to ids 600 to 607 and appends each one,
 * adding the ad type when the event carries it. The assertions show type 0 for rewarded, 1 for
 * banner and 2 for full-screen ads. setUp builds a fresh activity as PowerBase's host, fills the
 * ad ids in Constants and clears the static init flag, so a test starts uninitialized unless it
 * sets AD_INIT_IS_SUCCESS itself. Virtual time moves only through idle() and idleFor(); the banner
 * refresh test also sleeps in real time.
 */
package com.dradevan.ad.sigmob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.util.AssetsUtil;
import com.dradevan.base.util.MMKVUtils;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.reward.WMRewardAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SigmobAdPresentTest {

    /** 游戏收到的广告事件，记为 "id" 或 "id:广告类型" */
    public static class Recorder extends EventReceiver {
        /**
         * Filled by bus deliveries on the main thread and read by the test, which in Robolectric
         * runs on that same thread.
         */
        final List<String> events = new ArrayList<>();

        @Subscribe(600) public void initOk() { events.add("600"); }
        /**
         * Messages are dropped because the assertions compare only ids and types.
         */
        @Subscribe(601) public void initFailed(String msg) { events.add("601"); }
        @Subscribe(602) public void loaded(int type) { events.add("602:" + type); }
        @Subscribe(603) public void loadFailed(int type, String msg) { events.add("603:" + type); }
        @Subscribe(604) public void started(int type) { events.add("604:" + type); }
        @Subscribe(605) public void videoError(String msg) { events.add("605"); }
        @Subscribe(606) public void rewarded() { events.add("606"); }
        @Subscribe(607) public void closed(int type) { events.add("607:" + type); }
    }

    /**
     * Registered in setUp and unregistered in tearDown, so one test's events never reach another
     * test's recorder.
     */
    private final Recorder rec = new Recorder();
    /**
     * getInstance() returns a shared object, so tests depend on setUp resetting the static values
     * they read.
     */
    private final SigmobAdPresent ads = SigmobAdPresent.getInstance();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        PowerBase.mActivity = activity;
        PowerBase.mApplication = activity.getApplication();
        MMKVUtils.init(activity);
        Constants.SERVER_URL = AssetsUtil.getValue(activity, "server_url");
        Constants.ad_app_id = "app-1";
        Constants.incentive = "reward-1";
        Constants.full_screen = "full-1";
        Constants.banner = "banner-1";
        // Cleared so that a load starts by initializing. Tests that set it back to true expect
        // lists that begin without 600.
        SigmobAdPresent.AD_INIT_IS_SUCCESS = false;
        PowerBase.poweEventBus.register(rec);
    }

    @After
    public void tearDown() {
        PowerBase.poweEventBus.unregister(rec);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's virtual clock by ms and runs every task that falls due, so an
        // ad's play finishes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void initWithoutIdOnlyInitsAndEmptyAppIdFails() {
        // With the last argument "app-1" only 600 is posted; the same call with that argument
        // empty adds 601.
        SigmobAdPresent.initToBid(activity, "", "1", true, "p", "", 1, "app-1");
        idle();
        assertEquals(asList("600"), rec.events);
        SigmobAdPresent.initToBid(activity, "", "1", true, "p", "", 1, "");
        idle();
        assertEquals(asList("600", "601"), rec.events);
    }

    @Test
    public void rewardedLoadInitsFirstThenShowPlays() {
        // The flag is false, so the load first initializes (600) and then reports the rewarded ad
        // as loaded (602:0).
        ads.loadAd(activity, "3", "place", "ext");
        idle();
        assertEquals(asList("600", "602:0"), rec.events);
        ads.showAd(activity, "3", "place", "ext");
        // PLAY_MS covers the whole play, so start, reward and close (604:0, 606, 607:0) all arrive
        // in this one advance.
        idleFor(WMRewardAd.PLAY_MS);
        assertEquals(asList("600", "602:0", "604:0", "606", "607:0"), rec.events);
    }

    @Test
    public void fullScreenLoadThenShowPlays() {
        // Already initialized, so no 600 is expected; the full-screen play yields no 606 reward
        // event.
        SigmobAdPresent.AD_INIT_IS_SUCCESS = true;
        ads.loadFullScreenAd(activity, "3", "place");
        idle();
        ads.showFullScreenAd(activity, "3", "place");
        idleFor(WMInterstitialAd.PLAY_MS);
        assertEquals(asList("602:2", "604:2", "607:2"), rec.events);
    }

    @Test
    public void bannerShowsAtBottomHidesRemovesAndReloads() throws Exception {
        SigmobAdPresent.AD_INIT_IS_SUCCESS = true;
        ads.showBannerAd(activity, "3", "place");
        idle();
        assertEquals(asList("602:1", "604:1"), rec.events);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        // The banner container is expected as the last child added to the decor view, with
        // bottom-center gravity.
        FrameLayout box = (FrameLayout) decor.getChildAt(children - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity);
        assertTrue(box.getChildAt(0) instanceof WMBannerView);

        ads.hideBannerAd();
        // Hiding changes only visibility; the later removeBannerAd empties the container but keeps
        // the container itself.
        assertEquals(View.GONE, box.getVisibility());
        ads.removeBannerAd();
        assertEquals(0, box.getChildCount());

        // 周期要比一次加载长：两次换新赶在同一轮里时，旧 banner 的加载回调会连锁重载
        SigmobBannerAdPresent.startBannerLooper(activity, "3", false, "place", 300);
        // Polls for up to 150 rounds of 20 ms (about 3 s of real time), idling after each, and
        // stops once four events are recorded: two loads and two shows.
        for (int i = 0; i < 150 && rec.events.size() < 4; i++) {
            Thread.sleep(20);
            idle();
        }
        ads.removeBannerAd();
        assertEquals(asList("602:1", "604:1", "602:1", "604:1"), rec.events);
        // 换新时旧容器已移出窗口
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void preloadedBannerShowsInItsContainer() {
        SigmobAdPresent.AD_INIT_IS_SUCCESS = true;
        // Preloading posts only 602:1. The show call then uses the loaded banner and adds 604:1
        // with no second 602.
        SigmobBannerAdPresent.loadAd(activity, "3", true, "place");
        idle();
        assertEquals(asList("602:1"), rec.events);
        ads.showBannerAd(activity, "3", "place");
        idle();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout box = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(box.getChildAt(0) instanceof WMBannerView);
        assertEquals(asList("602:1", "604:1"), rec.events);
    }

    @Test
    public void emptyAdIdFailsTheLoad() {
        SigmobAdPresent.AD_INIT_IS_SUCCESS = true;
        // An empty reward id makes the load fail with 603:0; nothing is shown.
        Constants.incentive = "";
        ads.showAd(activity, "3", "place", "");
        idle();
        assertEquals(asList("603:0"), rec.events);
    }

    @Test
    public void notReadyReloadsOnceThenVideoError() {
        SigmobAdPresent.AD_INIT_IS_SUCCESS = true;
        // 广告对象用 PowerBase.mActivity 创建；它已销毁时加载成功的广告也不会就绪
        PowerBase.mActivity = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        ads.showAd(activity, "3", "place", "");
        idle();
        // Trace: the first load succeeds but the ad is not ready, one reload also succeeds, and
        // 605 then ends the attempt instead of a third load.
        assertEquals(asList("602:0", "602:0", "605"), rec.events);
    }

    @Test
    public void lateCloseAfterSynthesizedCloseIsDropped() throws Exception {
        // 生命周期回调每进程只注册一次，而 Robolectric 每个测试一个新的 Application
        Field registered = SigmobRewardAdPresent.class.getDeclaredField("lifecycleRegistered");
        registered.setAccessible(true);
        // Setting it to false lets this test's showAd register again with the new Application, so
        // the pause and resume below are observed.
        registered.setBoolean(null, false);
        SigmobAdPresent.AD_INIT_IS_SUCCESS = true;
        ads.showAd(activity, "3", "place", "");
        idle();
        assertEquals(asList("602:0", "604:0"), rec.events);
        // Pausing and resuming the host while the ad plays makes the SDK post 607:0 itself within
        // 1 s of looper time.
        controller.pause().resume();
        idleFor(1000);
        assertEquals(asList("602:0", "604:0", "607:0"), rec.events);
        // The full PLAY_MS then lets the ad's own close arrive; it must be dropped, which leaves
        // exactly one 607:0.
        idleFor(WMRewardAd.PLAY_MS);
        assertEquals(1, Collections.frequency(rec.events, "607:0"));
    }
}
