// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

/**
 * 激励视频：非空广告位 id 加载成功，空的失败。加载好的广告就绪（创建它的 Activity 还在时）；
 * 播放时先回调开始，视频播完（PLAY_MS 后）回调奖励与关闭，都投递到主线程。
 * destroy 之后广告不再就绪，但已在播放的视频仍会回调结束。
 */
public class WMRewardAd {
    /** 替身视频的时长 */
    public static final long PLAY_MS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String placementId;
    private WMRewardAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.activity = activity;
        this.placementId = request.placementId;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onVideoAdLoadError(new WindMillError(WindMillError.EMPTY_ID, "placement id is empty"), placementId);
            } else {
                loaded = true;
                listener.onVideoAdLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return loaded && !destroyed && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void show(Activity activity, HashMap<String, String> options) {
        final WMRewardAdListener l = listener;
        if (!isReady()) {
            main.post(() -> l.onVideoAdPlayError(new WindMillError(WindMillError.NOT_READY, "ad not ready"), placementId));
            return;
        }
        loaded = false;
        final AdInfo info = new AdInfo();
        main.post(() -> l.onVideoAdPlayStart(info));
        // Always reports end, reward and close together here, while the SDK rewards only a video
        // watched far enough, closes when the user dismisses it, and may report clicks.
        main.postDelayed(() -> {
            l.onVideoAdPlayEnd(info);
            l.onVideoRewarded(info, new WMRewardInfo());
            l.onVideoAdClosed(info);
        }, PLAY_MS);
    }

    public void destroy() {
        destroyed = true;
    }
}
