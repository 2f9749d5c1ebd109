/*
 * Exercises PowerOpenInstallPresent, which stores install and wake-up bind data in MMKV under
 * aw_sdk_open_install_bind_data and passes report calls on to OpenInstall. Install data comes from
 * a clipboard track link given to setClipData and is saved by getInstallParams. Wake-up data comes
 * from the host activity's intent during initSDK(true), or from onNewIntent. bindData() idles the
 * main looper so queued callbacks have run before the stored value is read. The singleton is
 * shared across tests, so a test restores what it changes and compares OpenInstall.reports() only
 * from the size taken at its start.
 */
package com.dradevan.openinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.util.MMKVUtils;
import com.fm.openinstall.OpenInstall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerOpenInstallPresentTest {

    private final PowerOpenInstallPresent present = PowerOpenInstallPresent.getInstance();
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        PowerBase.mApplication = RuntimeEnvironment.getApplication();
        MMKVUtils.init(PowerBase.mApplication);
        clipboard = (ClipboardManager) PowerBase.mApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        // Called in every setUp because each test gets a new Application.
        present.applicationCreate(PowerBase.mApplication);
    }

    private String bindData() {
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means nothing was ever saved, whereas "" is saved when the clip held no
        // track link.
        return MMKVUtils.kv.getString("aw_sdk_open_install_bind_data", null);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void initSdk_savesInstallThenLaunchWakeUp() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "oi://track?channel=c1&data=install1"));
        present.setClipData(clipboard);
        PowerBase.mActivity = Robolectric.buildActivity(Activity.class, link("oi://wake?channel=c2&data=wake1")).setup().get();

        // initSDK(false) saves nothing, so bind data stays null; with true, the wake1 data on the
        // host's intent is stored.
        present.initSDK(false);
        assertNull(bindData());
        present.initSDK(true);
        assertEquals("wake1", bindData());
        // getInstallParams then replaces it with the clipboard's install data, install1.
        present.getInstallParams();
        assertEquals("install1", bindData());
    }

    @Test
    public void setClipData_nonTrackClipClearsTrackData() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "just text"));
        present.setClipData(clipboard);
        present.getInstallParams();
        // A clip without a track link still stores a value, which is empty rather than null.
        assertEquals("", bindData());
    }

    @Test
    public void onNewIntent_savesWakeUpUntilDestroyed() throws Exception {
        present.onNewIntent(link("oi://wake?channel=c3&data=wake3"));
        assertEquals("wake3", bindData());

        Field adapter = PowerOpenInstallPresent.class.getDeclaredField("wakeUpAdapter");
        adapter.setAccessible(true);
        // Kept because onDestroy changes this field, after which wake-up intents are ignored.
        Object kept = adapter.get(present);
        present.onDestroy();
        present.onNewIntent(link("oi://wake?channel=c4&data=wake4"));
        // Still wake3, because the wake4 intent after onDestroy is not saved.
        assertEquals("wake3", bindData());
        adapter.set(present, kept); // 单例跨测试共用，恢复
    }

    @Test
    public void reports_keptByService() {
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = "acc1";
        user.alias = "alias1";
        // Saved so that reportShare includes the account, as in share:acc1:wechat.
        MMKVUtils.saveUserInfo(user);
        List<String> reports = OpenInstall.reports();
        // OpenInstall.reports() keeps entries from earlier tests, so only entries after this size
        // are compared.
        int before = reports.size();

        present.reportRegister();
        present.reportShare("wechat");
        present.reportEffectPoint("pay", 6);
        present.reportEffectPoint("pay", 7, new HashMap<>(Collections.singletonMap("k", "v")));
        // An empty map is reported the same as no map: effect:pay:8 with no braces.
        present.reportEffectPoint("pay", 8, new HashMap<>());

        assertEquals("[register, share:acc1:wechat, effect:pay:6, effect:pay:7:{k=v}, effect:pay:8]",
                reports.subList(before, reports.size()).toString());
    }

    @Test
    public void refusals_reportNothing() {
        int before = OpenInstall.reports().size();
        // A null channel, an empty or null point name and a null intent are all refused, leaving
        // no report and no bind data.
        present.reportShare(null);
        present.reportEffectPoint("", 1);
        present.reportEffectPoint(null, 1, Collections.singletonMap("k", "v"));
        present.onNewIntent(null);
        assertEquals(before, OpenInstall.reports().size());
        assertNull(bindData());
    }

    @Test
    public void isMainProcess_trueHere() {
        assertTrue(present.isMainProcess());
    }
}
