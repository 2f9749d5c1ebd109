// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Banner 视图：非空广告位 id 加载成功（之后就绪），空的失败；就绪后挂到窗口上即回调展示。
 * 回调投递到主线程，所以加载后才设置的监听也能收到。
 */
public class WMBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private WMBannerAdListener listener;
    private boolean ready;

    public WMBannerView(Context context) {
        super(context);
    }

    /** 替身没有切换动画 */
    public void setAutoAnimation(boolean autoAnimation) {
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only the load and shown callbacks ever fire here, while the SDK banner also reports clicks,
     * closes and auto-refreshes.
     */
    public void loadAd(WMBannerAdRequest request) {
        final String placementId = request.placementId;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onAdLoadError(new WindMillError(WindMillError.EMPTY_ID, "placement id is empty"), placementId);
            } else {
                ready = true;
                listener.onAdLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready) {
            main.post(() -> {
                if (listener != null) {
                    listener.onAdShown(new AdInfo());
                }
            });
        }
    }
}
