/*
 * Loads and shows a full-screen interstitial through the WindMill SDK, keeping one shared ad
 * object and its state in static fields. loadAd either hands off to SigmobAdPresent.initToBid
 * until init has succeeded, reuses an already loaded ad with the same placement id, or builds or
 * reuses an ad object, attaches a fresh listener and starts a load. The load-success callback
 * records the placement, level and place id and, for a show request, calls showAd. Errors and the
 * close callback call resetLocalAd, which destroys the ad and clears every per-ad field. All
 * results reach the game through DradeVanNotifier with ad type 2.
 */
package com.dradevan.ad.sigmob;

import android.app.Activity;

import com.dradevan.base.Constants;
import com.dradevan.base.DradeVanNotifier;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 全屏视频广告，SigmobRewardAdPresent 的全屏版本：通知与上报的广告类型码为 2，没有奖励回调。
 */
public class SigmobFullScreenAdPresent {
    /**
     * Ad type code passed to every notification and sent as ad_type in the load report.
     */
    private static final int AD_TYPE = 2;
    /**
     * showAd reloads at most this many times in a row; with 1, a second not-ready check in the
     * same chain ends in a video error.
     */
    private static final int MAX_SHOW_RETRY = 1;

    /**
     * One ad object for the whole process; it is null again after resetLocalAd.
     */
    private static WMInterstitialAd fullScreenAd;
    /**
     * True only between a load success and the next reset; both the reuse branch and showAd
     * require it.
     */
    private static boolean adIsPreload;
    /**
     * Set just before show(); the close callback uses it to drop closes that arrive after a reset.
     */
    private static boolean adIsShowing;
    /**
     * Not-ready reloads made since the last ready show or load error.
     */
    private static int showRetryCount = 0;
    /**
     * The loaded ad's placement id, level and place id; set on load success, emptied by
     * resetLocalAd, and read by showAd for its reload.
     */
    private static String mAdId;
    private static String mLevel;
    private static String mPlaceId;

    public static void loadAd(final Activity activity, final String level, final boolean isPreload, final String placeId) {
        // Until SigmobAdPresent reports init success, the request goes to initToBid with ad type 2
        // and the app id, and nothing is loaded here.
        if (!SigmobAdPresent.AD_INIT_IS_SUCCESS) {
            SigmobAdPresent.initToBid(activity, "1", level, isPreload, placeId, "", 2, Constants.ad_app_id);
            return;
        }
        final String adId = Constants.full_screen;
        // With no placement id configured, a load failure is posted at once and no SDK object is
        // created.
        if (Kits.Empty.check(adId)) {
            DradeVanNotifier.notifyLoadFailed(AD_TYPE, "未获取到广告id配置");
            return;
        }
        // 已加载完成的同id广告直接复用
        if (fullScreenAd != null && adId.equals(mAdId) && adIsPreload) {
            // A preload only needs the success event again; a show request goes straight to
            // showAd.
            if (isPreload) {
                DradeVanNotifier.notifyLoadSuccess(AD_TYPE);
            } else {
                showAd(activity);
            }
            return;
        }
        // A new SDK object is built when none exists or the placement changed since the last
        // success; an object still waiting for its first success (mAdId empty) is reused. It is
        // always bound to PowerBase.mActivity, not to the activity argument.
        if (fullScreenAd == null || (!Kits.Empty.check(mAdId) && !mAdId.equals(adId))) {
            fullScreenAd = new WMInterstitialAd(PowerBase.mActivity, new WMInterstitialAdRequest(adId, "", null));
        }
        // Sent for every real load attempt, before the SDK call.
        reportLoadAd(adId);
        // The listener is replaced on each load, so its callbacks capture this call's level, place
        // id, isPreload flag and activity.
        fullScreenAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                LogTool.d("sigmob加载全屏广告成功");
                mAdId = adId;
                mLevel = level;
                mPlaceId = placeId;
                adIsPreload = true;
                DradeVanNotifier.notifyLoadSuccess(AD_TYPE);
                if (!isPreload) {
                    showAd(activity);
                }
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                LogTool.d("sigmob加载全屏广告失败: " + windMillError.getErrorCode() + "---->" + windMillError.getMessage());
                // A failed load ends any retry chain, so the next show starts with the full retry
                // budget.
                showRetryCount = 0;
                resetLocalAd();
                DradeVanNotifier.notifyLoadFailed(AD_TYPE, windMillError.getMessage());
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                DradeVanNotifier.notifyVideoStart(AD_TYPE);
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {
                DradeVanNotifier.notifyVideoError(windMillError.getMessage());
                // Resetting here clears adIsShowing, so a later close callback for this ad is
                // ignored and no close event follows the error.
                resetLocalAd();
            }

            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                // 重置后迟到的关闭回调忽略
                if (!adIsShowing) {
                    return;
                }
                DradeVanNotifier.notifyVideoClosed(AD_TYPE);
                resetLocalAd();
            }
        });
        fullScreenAd.loadAd();
    }

    /** 未就绪时重新加载一次，仍未就绪则回调播放错误 */
    private static void showAd(Activity activity) {
        // isReady() is reached only when adIsPreload is true, which also means fullScreenAd is
        // set. Example: not ready with count 0 sets count to 1, resets and reloads with isPreload
        // false; the load success calls showAd again, and if it is still not ready, 1 ≥ 1 resets
        // and posts 605.
        if (adIsPreload && fullScreenAd.isReady()) {
            showRetryCount = 0;
            adIsShowing = true;
            fullScreenAd.show(activity, null);
        } else if (showRetryCount >= MAX_SHOW_RETRY) {
            showRetryCount = 0;
            resetLocalAd();
            DradeVanNotifier.notifyVideoError("广告未就绪");
        } else {
            showRetryCount++;
            // Copied before resetLocalAd empties the fields, so the reload keeps the same level
            // and place id.
            String level = mLevel;
            String placeId = mPlaceId;
            resetLocalAd();
            loadAd(activity, level, false, placeId);
        }
    }

    /**
     * Destroys the SDK object and clears all per-ad state; showRetryCount is left for the callers
     * to manage.
     */
    private static void resetLocalAd() {
        if (fullScreenAd != null) {
            fullScreenAd.destroy();
        }
        fullScreenAd = null;
        mAdId = "";
        mLevel = "";
        mPlaceId = "";
        adIsPreload = false;
        adIsShowing = false;
    }

    /**
     * Builds the load_ad_event properties; account is sent empty when no user is stored or the
     * stored account is empty.
     */
    private static void reportLoadAd(String adId) {
        Map<String, Object> map = new HashMap<>();
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        map.put("account", user == null || Kits.Empty.check(user.account) ? "" : user.account);
        map.put("post_time", System.currentTimeMillis());
        map.put("ad_id", adId);
        map.put("ad_type", String.valueOf(AD_TYPE));
        map.put("channel_id", Constants.CHANNEL_ID);
        map.put("advertiser", "Tobid");
        PowerReportPresent.reportToSdk(map, "load_ad_event");
    }
}
