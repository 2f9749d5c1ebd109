/*
 * Sends reports through PowerReport and PowerReportPresent to a local SdkServerStub, then checks
 * which events arrive and what fields they carry. It also checks the static Constants and MMKV
 * state the calls leave behind. Each test starts a new stub, points Constants.SERVER_URL at its
 * port and initialises MMKV before any report call, because reports go to that URL. Sending is
 * asynchronous, so tests poll the stub through arrived, which idles the main looper between
 * checks.
 */
package com.dradevan.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.AdReportData;
import com.dradevan.base.bean.GameReportCustomData;
import com.dradevan.base.bean.GameReportData;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.stub.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PowerReportTest {

    private SdkServerStub server;
    /**
     * Taken once per test instance from getInstance; no test resets it, so earlier calls in the
     * same run can affect what it holds.
     */
    private final PowerReport report = PowerReport.getInstance();

    @Before
    public void setUp() throws Exception {
        server = SdkServerStub.start();
        // The stub's port is only known after start, so the URL is rebuilt in every setUp; the
        // field is static and every later request uses it.
        Constants.SERVER_URL = "http://127.0.0.1:" + server.port();
        PowerBase.mApplication = RuntimeEnvironment.getApplication();
        // MMKV has to be ready before the tests read MMKVUtils.kv for saved events.
        MMKVUtils.init(PowerBase.mApplication);
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets its own stub, so events recorded by one test are never seen by the next.
        server.shutdown();
    }

    /** 驱动主线程直到服务器收到该事件 */
    private JSONObject arrived(String eventId) throws InterruptedException {
        // Up to 500 rounds of idling and a 10 ms sleep, so roughly five seconds plus idle time.
        // Idling lets work posted to the main looper run, and the sleep gives background sends
        // time to reach the stub.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject event : server.reportedEvents()) {
                // Returns the first event with a matching event_id, so a second event with the
                // same id is never returned.
                if (eventId.equals(event.getString("event_id"))) {
                    return event;
                }
            }
            Thread.sleep(10);
        }
        fail("服务器没收到 " + eventId);
        // Not reached at run time, since fail throws; the return only satisfies the compiler.
        return null;
    }

    @Test
    public void gameReport_sendsActionTypeWithFields() throws Exception {
        GameReportData data = new GameReportData();
        // action_type is what the stub records as event_id, as the arrived call below expects.
        data.action_type = "levelup";
        data.role_id = "r1";
        data.server_id = "s1";
        data.game_level = 7;
        report.gameReport(data);

        JSONObject props = arrived("levelup").getJSONObject("properties");
        assertEquals("r1", props.getString("role_id"));
        assertEquals(7, props.getIntValue("game_level"));
        // power was never set, so the int default 0 is expected to be sent, while the unset
        // role_name must be left out instead of being sent as null.
        assertEquals(0, props.getIntValue("power"));
        assertFalse(props.containsKey("role_name"));
        // gameReport is also expected to copy level, server and role into the static Constants
        // fields.
        assertEquals(7, Constants.game_level);
        assertEquals("s1", Constants.server_id);
        assertEquals("r1", Constants.role_id);
    }

    @Test
    public void reportToSdk_sendsPropertiesAndNullMapAsNone() throws Exception {
        PowerReportPresent.reportToSdk(new HashMap<>(Collections.singletonMap("mac", "m1")), "app_show");
        // A null map must still produce an event, with an empty properties object.
        PowerReportPresent.reportToSdk(null, "app_none");

        assertEquals("m1", arrived("app_show").getJSONObject("properties").getString("mac"));
        // Both events are awaited only after both calls, so their order of arrival is not checked.
        assertTrue(arrived("app_none").getJSONObject("properties").isEmpty());
    }

    @Test
    public void reportAd_sendsSysAd() throws Exception {
        AdReportData ad = new AdReportData();
        ad.ad_id = "ad1";
        ad.ad_place = "place1";
        PowerReportPresent.reportAd(ad);

        JSONObject props = arrived("sys.ad").getJSONObject("properties");
        assertEquals("ad1", props.getString("ad_id"));
        assertEquals("place1", props.getString("ad_place"));
    }

    @Test
    public void activeReport_andReportEvent_reachServer() throws Exception {
        report.activeReport();
        // A default DataBean is enough for reportEvent to send sys.config.
        report.reportEvent(new SdkConfigBean.DataBean());

        arrived("sys.active");
        arrived("sys.config");
    }

    @Test
    public void savedEvents_uploadedAfterStartAndCleared() throws Exception {
        GameReportCustomData custom = new GameReportCustomData();
        custom.event_name = "pass_stage";
        custom.event_properties = new HashMap<>(Collections.singletonMap("stage", 3));
        // customReport and saveEvents come before startReport, and the test expects both events to
        // be held and then uploaded once startReport runs.
        report.customReport(custom);
        report.saveEvents("[{\"event_id\":\"open_bag\",\"properties\":{}}]");
        report.startReport(new SdkConfigBean.DataBean());

        assertEquals(3, arrived("pass_stage").getJSONObject("properties").getIntValue("stage"));
        arrived("open_bag");
        // After the upload the saved list must be the empty JSON array; the default is also "[]",
        // so a removed key passes too.
        assertEquals("[]", MMKVUtils.kv.getString(pwr.b.SavedEvents.KEY, "[]"));
    }

    @Test
    public void customReport_nullNameRefused() throws Exception {
        GameReportCustomData custom = new GameReportCustomData();
        custom.event_properties = new HashMap<>();
        // event_name is left null, and nothing may be saved or sent. The single idle only runs
        // work already posted, so a late background send would not be caught here.
        report.customReport(custom);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[]", MMKVUtils.kv.getString(pwr.b.SavedEvents.KEY, "[]"));
        assertTrue(server.reportedEvents().isEmpty());
    }

    @Test
    public void agreeFlag_falseOnceSet() {
        // Starts true only as long as setNoNeedAgreeAgreementReport has not yet been called on
        // this instance.
        assertTrue(report.needAgreeAgreementReport());
        report.setNoNeedAgreeAgreementReport();
        assertFalse(report.needAgreeAgreementReport());
    }

    @Test
    public void isNeedReport_trueOnlyFirstTimePerType() {
        // Each type string is tracked on its own: a second login check returns false, while the
        // first pay check still returns true.
        assertTrue(report.isNeedReport("login"));
        assertFalse(report.isNeedReport("login"));
        assertTrue(report.isNeedReport("pay"));
    }
}
