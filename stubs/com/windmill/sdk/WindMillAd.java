// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 广告SDK入口：非空 app id 初始化成功，空的失败；结果投递到主线程。
 */
public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    /**
     * This stub ignores the flag, while the SDK uses it to turn on its debug logging.
     */
    public void setDebugEnable(boolean debug) {
    }

    public void startWithAppId(Context context, final String appId, final WindMillAdInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onInitFailed(WindMillError.EMPTY_ID, "app id is empty");
            } else {
                listener.onInitSuccess();
            }
        });
    }

    /** 这里没有各家广告网络的适配器，所以不会有分网络的初始化回调 */
    public void setNetworkInitListener(WMNetworkInitListener listener) {
    }

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String message);
    }
}
