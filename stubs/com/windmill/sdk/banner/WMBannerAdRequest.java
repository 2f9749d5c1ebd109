// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk.banner;

import java.util.Map;

public class WMBannerAdRequest {
    final String placementId;

    public WMBannerAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
