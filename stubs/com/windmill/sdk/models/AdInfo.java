// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk.models;

/**
 * 展示的广告信息：替身自己的 eCPM 与广告网络名
 */
public class AdInfo {
    public String geteCPM() {
        return "10.00";
    }

    public String getNetworkName() {
        return "windmill-stand-in";
    }
}
