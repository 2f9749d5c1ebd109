/*
 * Runs one rewarded-video ad through the WindMill SDK, keeping all state in static fields. loadAd
 * defers to SigmobAdPresent.initToBid until init has succeeded, then reuses or creates a
 * WMRewardAd, attaches a listener and starts loading. On load success the listener stores the
 * request context and either only notifies success (preload) or calls showAd. showAd plays a ready
 * ad, or resets and reloads once before reporting an error. While an ad plays, an application-wide
 * lifecycle callback watches for the host activity class to resume and sends a close after a grace
 * delay if the SDK never did; resetLocalAd clears the shared state after close, failure or retry
 * exhaustion.
 */
package com.dradevan.ad.sigmob;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.DradeVanNotifier;
import com.dradevan.base.bean.AdReportData;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;

public class SigmobRewardAdPresent {
    /**
     * When a matching, already loaded ad exists, isPreload true only repeats the load-success
     * notification, and false shows it at once without a new request.
     */
    public static void loadAd(final Activity activity, final String level, final boolean isPreload, final String placeId, final String ext) {
        // Before init succeeds, the whole request, including level, placeId and ext, goes to
        // initToBid, and this call does nothing else.
        if (!SigmobAdPresent.AD_INIT_IS_SUCCESS) {
            SigmobAdPresent.initToBid(activity, "1", level, isPreload, placeId, ext, 1, Constants.ad_app_id);
            return;
        }

        if (Kits.Empty.check(Constants.incentive)) {
            callLoadFailed("未获取到广告id配置");
            return;
        }
        final String adId = Constants.incentive;

        if (Kits.Empty.check(adId)) {
            callLoadFailed("服务端未配置该广告id");
            return;
        }
        LogTool.d("调用loadAd ：" + isPreload);

        // Reuse needs three things: an instance, a stored id equal to the configured one, and a
        // previous successful load (adIsPreload). A matching instance that never finished loading
        // falls through and loads again.
        if (rewardVideoAd != null) {
            if (!Kits.Empty.check(mAdId) && mAdId.equals(adId)) {
                if (adIsPreload) {
                    if (isPreload) {
                        callLoadSuccess();
                    } else {
                        showAd(activity);
                    }
                    return;
                }
            } else {
                LogTool.d("广告id = " + mAdId + " 不匹配：" + adId);
            }
        } else {
            LogTool.d("rewardVideoAd = null");
        }
        // An existing instance with an empty mAdId (no load has succeeded yet) is kept and loaded
        // again. The instance is built on PowerBase.mActivity; the activity argument is used only
        // for showing.
        if (rewardVideoAd == null || (!Kits.Empty.check(mAdId) && !mAdId.equals(adId))) {
            rewardVideoAd = new WMRewardAd(PowerBase.mActivity, new WMRewardAdRequest(adId, "", null));
        }
        reportLoadAd(adId);

        // The listener is set on every call, so its callbacks use this call's level, placeId, ext,
        // isPreload and activity.
        rewardVideoAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                LogTool.d("sigmob加载广告成功");
                // Context is stored only on success, which lets showAd's retry repeat the same
                // level, placeId and ext.
                mAdId = adId;
                mLevel = level;
                mPlaceId = placeId;
                adExt = ext;
                adIsPreload = true;

                callLoadSuccess();
                LogTool.d("isPreload:" + isPreload);
                if (isPreload) {
                    return;
                }
                showAd(activity);
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                LogTool.d("onVideoComplete");
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                LogTool.d("onRewardedAdShow");
                //回调开始播放
                callVideoStart();

                // Type 0 reports the show with eCPM and network; onVideoRewarded sends type 1 for
                // completion.
                adReport(adInfo, 0);
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                LogTool.d("onRewardClick");
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
                LogTool.d("onRewardArrived");
                // The eCPM analysis event is sent at reward time, not at show time.
                reprotAdEcpmInfo(adInfo);
                adReport(adInfo, 1);

                //回调奖励发放
                callRewardVerify();
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                // adIsShowing is false once resetLocalAd has run, for example after the lifecycle
                // fallback already sent a close, so a late SDK close is dropped instead of
                // notifying twice.
                if (!adIsShowing) {
                    LogTool.d("onRewardedAdClosed(已终止，忽略重复回调)");
                    return;
                }
                LogTool.d("onRewardedAdClosed");
                callVideoClose();
                resetLocalAd();
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                LogTool.d("sigmob加载广告失败: " + windMillError.getErrorCode() + "---->" + windMillError.getMessage() + "----> adid:" + adId);
                // Clearing the counter here means a failed reload during showAd's retry ends as a
                // load failure rather than a video error.
                showRetryCount = 0;
                resetLocalAd();
                callLoadFailed(windMillError.getMessage());
            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String placementId) {
                LogTool.d("onVideoError:" + windMillError.getMessage());
                callVideoError(windMillError.getMessage());
                resetLocalAd();
            }
        });

        rewardVideoAd.loadAd();
        LogTool.d("sigmob请求加载视频广告");
    }

    /**
     * With 1, a not-ready ad triggers one reload (count 0 becomes 1). If the reloaded ad is still
     * not ready, 1 >= 1 reports "广告未就绪".
     */
    private static final int MAX_SHOW_RETRY = 1;
    private static int showRetryCount = 0;

    private static void showAd(final Activity activity) {
        if (rewardVideoAd == null) {
            LogTool.e("Sigmob广告对象为空，无法播放");
            showRetryCount = 0;
            callVideoError("广告未加载");
            return;
        }
        // Both the local load flag and the SDK's isReady must hold. The counter is cleared so the
        // next show gets a fresh retry.
        if (adIsPreload && rewardVideoAd.isReady()) {
            showRetryCount = 0;
            markShowing(activity);
            rewardVideoAd.show(activity, null);
            LogTool.d("Sigmob准备播放视频广告");
        } else if (showRetryCount >= MAX_SHOW_RETRY) {
            LogTool.e("Sigmob广告重新加载后仍未就绪");
            showRetryCount = 0;
            resetLocalAd();
            callVideoError("广告未就绪");
        } else {
            showRetryCount++;
            LogTool.d("Sigmob广告未就绪，重新加载，第" + showRetryCount + "次");
            // The context is copied before resetLocalAd because the reset empties mLevel and
            // mPlaceId. adExt is not cleared by the reset but is passed the same way.
            String lastLevel = mLevel;
            String lastPlaceId = mPlaceId;
            String lastAdExt = SigmobRewardAdPresent.adExt;
            resetLocalAd();
            loadAd(activity, lastLevel, false, lastPlaceId, lastAdExt);
        }
    }

    /**
     * 标记广告页面显示，并注册宿主Activity前台回调以兜底异常销毁时的关闭回调
     */
    private static void markShowing(Activity activity) {
        // Cancels a fallback still pending from an earlier show so it cannot close this one.
        MAIN_HANDLER.removeCallbacks(CLOSE_SYNTHESIZE_RUNNABLE);
        hostActivity = activity;
        adIsShowing = true;
        // The callbacks are registered on the Application at most once, guarded by the flag. They
        // stay registered and are ignored while no ad is showing.
        if (!lifecycleRegistered && activity != null) {
            lifecycleRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(AD_LIFECYCLE_CALLBACKS);
        }
    }

    /**
     * A real onVideoAdClosed within this window runs resetLocalAd, which removes the pending
     * fallback, so only a missing close gets synthesized.
     */
    private static final long CLOSE_GRACE_MS = 1000L;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Runnable CLOSE_SYNTHESIZE_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            synthesizeCloseIfNeed();
        }
    };

    private static boolean lifecycleRegistered = false;

    /**
     * Only onActivityResumed does any work; the other callbacks are required by the interface and
     * left empty.
     */
    private static final Application.ActivityLifecycleCallbacks AD_LIFECYCLE_CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (!adIsShowing || hostActivity == null) {
                return;
            }
            // Compared by class rather than instance, so a recreated host activity still triggers
            // the fallback.
            if (activity.getClass() != hostActivity.getClass()) {
                return;
            }
            // In multi-window mode the host can resume while the ad stays visible, so no fallback
            // is scheduled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                return;
            }
            LogTool.d("广告展示中宿主Activity回到前台，" + CLOSE_GRACE_MS + "ms内未收到关闭回调将补发");
            MAIN_HANDLER.removeCallbacks(CLOSE_SYNTHESIZE_RUNNABLE);
            // Removing before posting means repeated resumes restart the 1000 ms wait instead of
            // queuing several runs.
            MAIN_HANDLER.postDelayed(CLOSE_SYNTHESIZE_RUNNABLE, CLOSE_GRACE_MS);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private static void synthesizeCloseIfNeed() {
        // State is checked again because a real close may have reset it during the delay.
        if (!adIsShowing) {
            return;
        }
        LogTool.e("广告页异常销毁且未收到关闭回调，补发关闭回调");
        callVideoClose();
        resetLocalAd();
    }

    private static void resetLocalAd() {
        if (rewardVideoAd != null) {
            try {
                // Destroy errors are logged and swallowed so the fields below are still cleared.
                rewardVideoAd.destroy();
            } catch (Exception e) {
                LogTool.e("WMRewardAd destroy error: " + e.getMessage());
            }
        }
        // adExt and showRetryCount are left untouched; callers that need the counter cleared set
        // it themselves.
        rewardVideoAd = null;
        mAdId = "";
        mLevel = "";
        mPlaceId = "";
        adIsPreload = false;
        adIsShowing = false;
        hostActivity = null;
        MAIN_HANDLER.removeCallbacks(CLOSE_SYNTHESIZE_RUNNABLE);
    }

    private static void callLoadSuccess() {
        DradeVanNotifier.notifyLoadSuccess(0);
    }

    private static void callLoadFailed(String message) {
        DradeVanNotifier.notifyLoadFailed(0, message);
    }

    private static void callVideoStart() {
        DradeVanNotifier.notifyVideoStart(0);
    }

    private static void callVideoError(String message) {
        DradeVanNotifier.notifyVideoError(message);
    }

    private static void callRewardVerify() {
        DradeVanNotifier.notifyRewardVerify();
    }

    private static void callVideoClose() {
        DradeVanNotifier.notifyVideoClosed(0);
    }

    private static WMRewardAd rewardVideoAd;
    private static boolean adIsPreload;
    private static volatile boolean adIsShowing = false;
    private static volatile Activity hostActivity = null;
    private static String mAdId;
    private static String mLevel;
    private static String mPlaceId;
    private static String adExt;

    public static void reprotAdEcpmInfo(AdInfo info) {
        try {
            // Nothing is sent when rewardVideoAd is null. Any exception, such as Integer.parseInt
            // on an empty or non-numeric mLevel, is caught and only logged, and the report is
            // dropped.
            if (rewardVideoAd != null) {
                Map<String, Object> map = new HashMap<>();
                String showEcpm = info.geteCPM();
                String networkName = info.getNetworkName();
                // The network name is added only together with a non-null eCPM.
                if (showEcpm != null) {
                    map.put("show_ecpm", showEcpm);
                    LogTool.d("show_ecpm ------>" + showEcpm);
                    map.put("show_ecpm_adn", networkName);
                    LogTool.d("show_ecpm_adn ------>" + networkName);
                }
                map.put("ad_place", mPlaceId);
                map.put("ad_id", mAdId);
                map.put("ad_type", String.valueOf(0));
                map.put("level", Integer.parseInt(mLevel));
                map.put("advertiser", "Tobid");
                PowerReportPresent.reportToSdk(map, "analysis_ad_ecpm");
            } else {
                LogTool.d("mRewardVideoAd = null ------>" + mPlaceId);
            }
        } catch (Exception e) {
            LogTool.d("report empm error");
        }
    }

    /**
     * 上报广告加载
     */
    public static void reportLoadAd(final String adId) {
        Map<String, Object> map = new HashMap<>();
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        // account stays an empty string when no user is stored or the stored account is empty.
        String account = "";
        if (dataBean != null) {
            if (!Kits.Empty.check(dataBean.account)) {
                account = dataBean.account;
            }
        }
        map.put("account", account);
        map.put("post_time", System.currentTimeMillis());
        map.put("ad_id", adId);
        map.put("ad_type", String.valueOf(0));
        map.put("channel_id", Constants.CHANNEL_ID);
        map.put("advertiser", "Tobid");
        PowerReportPresent.reportToSdk(map, "load_ad_event");
    }

    /**
     * 激励视频播放上报
     *
     * @param adInfo
     * @param type   0: 开始播放 1：获得奖励
     */
    private static void adReport(AdInfo adInfo, final int type) {
        AdReportData adReportData = new AdReportData();
        adReportData.ad_id = mAdId;
        adReportData.ad_type = String.valueOf(0);

        // For type 0, revenue and adv_platform are set only from non-empty SDK values; otherwise
        // they keep AdReportData's defaults.
        if (type == 0) {
            if (adInfo != null) {
                String showEcpm = adInfo.geteCPM();
                if (!Kits.Empty.check(showEcpm)) {
                    adReportData.revenue = Float.parseFloat(showEcpm);
                    LogTool.d("show_ecpm ------>" + showEcpm);
                }
                String networkName = adInfo.getNetworkName();
                if (!Kits.Empty.check(networkName)) {
                    adReportData.adv_platform = networkName;
                    LogTool.d("show_ecpm_adn ------>" + networkName);
                }
            }
            adReportData.action_type = "show";
        } else {
            adReportData.action_type = "complete";
        }
        // status repeats type, so 0 pairs with "show" and any other value with "complete".
        adReportData.status = type;
        adReportData.ad_place = mPlaceId;
        adReportData.ad_data = adExt;
        adReportData.advertiser = "Tobid";
        PowerReportPresent.reportAd(adReportData);
    }
}
