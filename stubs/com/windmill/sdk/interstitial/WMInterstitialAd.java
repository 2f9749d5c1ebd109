// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

/**
 * 全屏视频：与 WMRewardAd 相同，只是没有奖励：开始，PLAY_MS 后关闭。
 */
public class WMInterstitialAd {
    public static final long PLAY_MS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String placementId;
    private WMInterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.activity = activity;
        this.placementId = request.placementId;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onInterstitialAdLoadError(new WindMillError(WindMillError.EMPTY_ID, "placement id is empty"), placementId);
            } else {
                loaded = true;
                listener.onInterstitialAdLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return loaded && !destroyed && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void show(Activity activity, HashMap<String, String> options) {
        final WMInterstitialAdListener l = listener;
        if (!isReady()) {
            main.post(() -> l.onInterstitialAdPlayError(new WindMillError(WindMillError.NOT_READY, "ad not ready"), placementId));
            return;
        }
        loaded = false;
        final AdInfo info = new AdInfo();
        main.post(() -> l.onInterstitialAdPlayStart(info));
        // Closes itself PLAY_MS after it starts, with no user action, while the SDK's ad closes
        // only when the user dismisses it.
        main.postDelayed(() -> l.onInterstitialAdClosed(info), PLAY_MS);
    }

    public void destroy() {
        destroyed = true;
    }
}
