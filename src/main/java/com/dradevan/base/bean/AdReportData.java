/*
 * Fields of one ad report handed to PowerReportPresent.reportAd.
 */
package com.dradevan.base.bean;

/**
 * 广告上报（sys.ad）
 */
public class AdReportData {
    public String ad_id;
    public String ad_type;//0 激励视频，1 banner
    public String action_type;//show、complete
    public String adv_platform;
    /**
     * Stamped in whole seconds when the object is built; the milliseconds are divided by 1000 and
     * truncated, so 12 345 ms gives 12.
     */
    public long ad_time = System.currentTimeMillis() / 1000L;//创建时间(s)
    public int status;
    public String ad_place;
    public float revenue;//eCPM
    public String advertiser;
    public String ad_data;
}
