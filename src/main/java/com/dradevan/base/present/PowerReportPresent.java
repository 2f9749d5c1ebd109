/*
 * Static pass-through from SDK code to the PowerReport singleton.
 */
package com.dradevan.base.present;

import com.dradevan.base.bean.AdReportData;
import com.dradevan.report.PowerReport;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 内部各处埋点的入口，交给 PowerReport
 */
public class PowerReportPresent {

    /** 上报一个事件；map 为 null 时按无属性上报 */
    public static void reportToSdk(Map<String, Object> map, String eventId) {
        // Only this method swaps a null map for an empty HashMap before handing it on.
        PowerReport.getInstance().reportToSdk(map != null ? map : new HashMap<String, Object>(), eventId);
    }

    public static void reportAd(AdReportData adReportData) {
        PowerReport.getInstance().reportAd(adReportData);
    }

    /** 保存事件，之后批量上传 */
    public static void saveEvents(Map<String, Object> map, String eventId) {
        // The map is passed as given, including null.
        PowerReport.getInstance().saveEvents(map, eventId);
    }
}
