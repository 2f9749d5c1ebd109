// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk;

public interface WMNetworkInitListener {
    void onNetworkInitBefore(int placement, Object initInstance);

    void onNetworkInitSuccess(int placement);

    void onNetworkInitFailed(int placement, int errCode, String errMsg);
}
