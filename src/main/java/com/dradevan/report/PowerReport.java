/*
 * Turns game, ad and custom events into payloads for the event reporting pipeline through one
 * eagerly created singleton. gameReport and reportAd copy bean fields into a property map, wrap it
 * in an EventToSdkBean and send it with EventReporter.report; reportToSdk does the same for a map
 * the caller builds. customReport and the saveEvents overloads store events instead of sending
 * them. reportEvent, startReport and activeReport forward directly to EventReporter. The last
 * methods keep boolean flags in MMKV, so a first-time report fires once until its stored flag is
 * reset.
 */
package com.dradevan.report;

import com.dradevan.base.Constants;
import com.dradevan.base.bean.AdReportData;
import com.dradevan.base.bean.EventToSdkBean;
import com.dradevan.base.bean.GameReportCustomData;
import com.dradevan.base.bean.GameReportData;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.report.bean.EventV3Data;

import java.util.HashMap;
import java.util.Map;

import pwr.a.EventReporter;
import pwr.a.ReportCallback;
import pwr.b.SavedEvents;

public class PowerReport {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final PowerReport INSTANCE = new PowerReport();

    private PowerReport() {
    }

    public static PowerReport getInstance() {
        // Logs on every call, so each caller adds a debug line.
        LogTool.d("获取到INSTANCE");
        return INSTANCE;
    }

    /**
     * data must be non-null. Optional string fields are added only when Kits.Empty.check says they
     * are not empty, so an absent key means a missing value.
     */
    public void gameReport(GameReportData data) {
        Map<String, Object> mapGame = new HashMap<>();
        if (!Kits.Empty.check(data.role_id)) {
            mapGame.put("role_id", data.role_id);
        }
        if (!Kits.Empty.check(data.role_name)) {
            mapGame.put("role_name", data.role_name);
        }
        if (!Kits.Empty.check(data.server_id)) {
            mapGame.put("server_id", data.server_id);
        }
        if (!Kits.Empty.check(data.server_name)) {
            mapGame.put("server_name", data.server_name);
        }
        // These six fields are always put, whatever their value.
        mapGame.put("newrole_time", data.newrole_time);
        mapGame.put("game_level", data.game_level);
        mapGame.put("power", data.power);
        mapGame.put("stage", data.stage);
        mapGame.put("role_gender", data.role_gender);
        mapGame.put("vip_level", data.vip_level);
        if (!Kits.Empty.check(data.money_num)) {
            mapGame.put("money_num", data.money_num);
        }
        if (!Kits.Empty.check(data.profession_id)) {
            mapGame.put("profession_id", data.profession_id);
        }
        if (!Kits.Empty.check(data.profession_name)) {
            mapGame.put("profession_name", data.profession_name);
        }
        if (!Kits.Empty.check(data.party_id)) {
            mapGame.put("party_id", data.party_id);
        }
        if (!Kits.Empty.check(data.party_name)) {
            mapGame.put("party_name", data.party_name);
        }
        if (!Kits.Empty.check(data.party_master_id)) {
            mapGame.put("party_master_id", data.party_master_id);
        }
        if (!Kits.Empty.check(data.party_master_name)) {
            mapGame.put("party_master_name", data.party_master_name);
        }
        if (!Kits.Empty.check(data.ext)) {
            mapGame.put("ext", data.ext);
        }
        if (!Kits.Empty.check(data.role_account)) {
            mapGame.put("role_account", data.role_account);
        }
        // Stores the latest level, server and role in static Constants fields, overwriting values
        // from any earlier report.
        Constants.game_level = data.game_level;
        Constants.server_id = data.server_id;
        Constants.role_id = data.role_id;

        EventToSdkBean eventToSdkBean = new EventToSdkBean();
        // The caller's action_type becomes the event id, so this method does not fix the event
        // name; no callback is passed.
        eventToSdkBean.event_id = data.action_type;
        eventToSdkBean.properties = mapGame;

        EventReporter.report(eventToSdkBean, null);
    }

    public void customReport(GameReportCustomData data) {
        String eventName = data.event_name;
        // Only a null name is rejected; an empty name is still saved.
        if(eventName == null){
            LogTool.e("自定义事件名称为空");
            return;
        }
        // Handed to PowerReportPresent.saveEvents rather than to EventReporter.report as in
        // gameReport.
        PowerReportPresent.saveEvents(data.event_properties, eventName);
    }

    public void activeReport() {
        EventReporter.reportActive();
    }

    /**
     * reportEvent and startReport pass the config item through unchanged; EventReporter decides
     * how it is used.
     */
    public void reportEvent(SdkConfigBean.DataBean event_item) {
        EventReporter.reportConfig(event_item);
    }

    public void startReport(SdkConfigBean.DataBean event_item) {
        EventReporter.startUpload(event_item);
    }

    public void reportToSdk(Map<String, Object> map, String event_id) {
        // The whole map is logged, including every property value.
        LogTool.d("reportToSdk:" + event_id + " map:" + map);
        EventToSdkBean eventToSdkBean = new EventToSdkBean();
        eventToSdkBean.event_id = event_id;
        eventToSdkBean.properties = map;
        // Sent without a callback, like gameReport and unlike reportAd.
        EventReporter.report(eventToSdkBean, null);
    }

    public void reportAd(AdReportData adReportData) {
        EventToSdkBean eventToSdkBean = new EventToSdkBean();
        // All ad events use this fixed id. Every AdReportData field is copied, null ones included,
        // so the map always holds the same nine keys.
        eventToSdkBean.event_id = "sys.ad";
        Map<String, Object> mapAd = new HashMap<>();
        mapAd.put("ad_id", adReportData.ad_id);
        mapAd.put("ad_type", adReportData.ad_type);
        mapAd.put("action_type", adReportData.action_type);
        mapAd.put("adv_platform", adReportData.adv_platform);
        mapAd.put("ad_time", adReportData.ad_time);
        mapAd.put("status", adReportData.status);
        mapAd.put("ad_place", adReportData.ad_place);
        mapAd.put("revenue", adReportData.revenue);
        mapAd.put("advertiser", adReportData.advertiser);
        eventToSdkBean.properties = mapAd;
        // Only ad reports pass a ReportCallback; gameReport and reportToSdk pass null.
        EventReporter.report(eventToSdkBean, new ReportCallback());
    }

    public void saveEvents(Map<String, Object> map, String event_id) {
        // Stored events use the EventV3Data.EventsBean shape, not EventToSdkBean, before going to
        // SavedEvents.save.
        EventV3Data.EventsBean eventsBean = new EventV3Data.EventsBean();
        eventsBean.properties = map;
        eventsBean.event_id = event_id;
        SavedEvents.save(eventsBean);
    }


    public void saveEvents(String events) {
        // The string is forwarded as it is; no parsing happens here.
        SavedEvents.saveAll(events);
    }

    public boolean isNeedReport(String type) {
        // Per-type key, for example type "login" gives "aw_sdk_sp_login"; true only the first
        // time, afterwards that flag is false.
        String key = "aw_sdk_sp_" + type;
        boolean isNeed = MMKVUtils.kv.getBoolean(key, true);
        MMKVUtils.kv.putBoolean(key, false);
        return isNeed;
    }

    /**
     * Stays true until setNoNeedAgreeAgreementReport writes false. Unlike isNeedReport, reading
     * does not clear the flag, so the caller must call the setter after reporting.
     */
    public boolean needAgreeAgreementReport() {
       return MMKVUtils.kv.getBoolean("aw_sdk_sp_first_agree_agreement", true);
    }

    public void setNoNeedAgreeAgreementReport() {
        // Writes the same key that needAgreeAgreementReport reads.
        MMKVUtils.kv.putBoolean("aw_sdk_sp_first_agree_agreement", false);
    }


}
