/*
 * Loads one banner ad at a time through the ad SDK and shows it in a container at the bottom of
 * the window. The view, container, last-load ids, refresh timer and retry counter are static, so
 * all callers share one banner. loadAd starts SDK init when needed, reuses an existing banner, or
 * builds a new view requested at screen width whose callbacks record the load, show it unless
 * preloading, and report shows. showAd reloads an unready banner once before giving up.
 * resetLocalAd and resetAd drop the view, and resetAd also stops the timer.
 */
package com.dradevan.ad.sigmob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.DradeVanNotifier;
import com.dradevan.base.bean.AdReportData;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.MainLooper;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SigmobBannerAdPresent {

    /**
     * Null means no banner is loaded or loading; loadAd, showAd and the reset methods all branch
     * on this.
     */
    private static WMBannerView bannerView;
    /**
     * A fresh FrameLayout is made on each new load; resets remove only the banner view from it,
     * leaving the container in the window.
     */
    private static FrameLayout mBannerContainer;

    /**
     * mAdId, mLevel and mPlaceId are set only when a load succeeds and are cleared to empty
     * strings by the reset methods; the show reports and the retry in showAd read them.
     */
    private static String mAdId;

    private static String mLevel;

    private static String mPlaceId;

    /**
     * Set by startBannerLooper; hideBanner cancels it, while resetAd cancels and clears it.
     */
    private static Timer timer;

    /**
     * Counts reloads made by showAd for a banner that was not ready; with MAX_SHOW_RETRY at 1, a
     * second not-ready result ends in an error instead of another reload.
     */
    private static int showRetryCount = 0;
    private static final int MAX_SHOW_RETRY = 1;

    public static void loadAd(Activity activity, String level, boolean isPreload, String placeId) {
        // Before init, the request goes to initToBid with adType 3 and a non-empty id, so init
        // success calls this method again with the same level, isPreload and placeId.
        if (!SigmobAdPresent.AD_INIT_IS_SUCCESS) {
            SigmobAdPresent.initToBid(activity, "1", level, isPreload, placeId, "", 3, Constants.ad_app_id);
            return;
        }
        if (Kits.Empty.check(Constants.banner)) {
            callLoadFailed("未获取到广告id配置");
            return;
        }
        final String adId = Constants.banner;
        if (Kits.Empty.check(adId)) {
            callLoadFailed("服务端未配置该广告id");
            return;
        }
        /**
         * 判断banner广告是否存在，存在直接播放
         */
        if (bannerView != null) {
            // An existing banner is reused rather than reloaded; its container is made visible
            // again.
            showBanner();
            // A preloaded banner is not in its container yet.
            if (!isPreload && bannerView.getParent() == null) {
                showAd();
            }
            return;
        }
        /**
         * banner广告进行加载
         */
        if (bannerView == null || (!Kits.Empty.check(mAdId) && !mAdId.equals(adId))) {
            //初始化BannerAdContainer相关数据
            bannerView = new WMBannerView(activity);
            bannerView.setAutoAnimation(true);
        }

        // Width comes from PowerBase.mActivity's display, not the activity argument; for example,
        // a 1080-pixel-wide screen sends ad_key_width 1080 in the request options.
        Display display = PowerBase.mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPixels = metrics.widthPixels;
        int screenWidth = (int) widthPixels;
        LogTool.d("屏幕宽度：" + screenWidth + " float：" + widthPixels);
        Map<String, Object> options = new HashMap<>();
        options.put("ad_key_width", screenWidth);
        WMBannerAdRequest wmBannerAdRequest = new WMBannerAdRequest(adId, "", options);
        if (bannerView != null) {
            bannerView.loadAd(wmBannerAdRequest);
        }
        // The load report goes out when the request is made, before its outcome is known.
        reportLoadAd(adId);

        // The container of an earlier load leaves the window before its replacement is added.
        if (mBannerContainer != null && mBannerContainer.getParent() != null) {
            ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
        }
        // The new container wraps its content and sits at the bottom, horizontally centred, in the
        // decor view, which is cast to FrameLayout.
        mBannerContainer = new FrameLayout(PowerBase.mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
        ((FrameLayout) PowerBase.mActivity.getWindow().getDecorView()).addView(mBannerContainer, params);
        bannerView.setAdListener(new WMBannerAdListener() {
            @Override
            public void onAdLoadSuccess(String placementId) {
                LogTool.d("banner load success");
                LogTool.d("sigmob加载banner广告成功");
                // The ids are recorded only here, so reports and retries use the values from the
                // last successful load.
                mAdId = adId;
                mLevel = level;
                mPlaceId = placeId;
                callLoadSuccess();
                // 本地预加载，则不进行广告播放
                if (isPreload) return;
                showAd();
            }

            @Override
            public void onAdLoadError(WindMillError windMillError, String placementId) {
                LogTool.d("sigmob加载Banner广告失败: " + windMillError.getErrorCode() + "---->" +
                        windMillError.getMessage() + "----> adid" + ":" + adId);
                // A failed load also clears the retry count, so the next showAd starts with a
                // fresh retry.
                showRetryCount = 0;
                resetLocalAd();
                callLoadFailed(windMillError.getMessage());
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                LogTool.d("onBannerAdShow");
                callVideoStart();
                reprotAdEcpmInfo(adInfo);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                LogTool.d("onBannerAdClicked");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                LogTool.d("banner closed");
                // Closing drops the banner view, so the next loadAd builds and requests a new one.
                callVideoClose();
                resetLocalAd();
            }

            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {
                LogTool.d("Banner刷新广告");
            }

            @Override
            public void onAdAutoRefreshFail(WindMillError windMillError, String placementId) {
                // A failed auto refresh is reported as a load failure and drops the banner.
                callLoadFailed(windMillError.getMessage());
                resetLocalAd();
            }

        });
        LogTool.d("sigmob请求加载banner广告");
    }

    private static void showAd() {
        if (null == bannerView) {
            LogTool.e("sigmob banner广告对象为空，无法播放");
            showRetryCount = 0;
            callVideoError("banner广告未加载");
            return;
        }

        if (bannerView.isReady()) {
            showRetryCount = 0;
            // Without a container the banner is not attached, yet the retry count is still
            // cleared.
            if (mBannerContainer != null) {
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerView);
            }
            LogTool.d("sigmob准备播放banner广告");
        } else {
            // banner播放前没有加载广告，调用加载广告接口，再播放
            if (showRetryCount >= MAX_SHOW_RETRY) {
                LogTool.e("sigmob banner广告重新加载后仍未就绪");
                showRetryCount = 0;
                resetLocalAd();
                callVideoError("banner广告未就绪");
            } else {
                showRetryCount++;
                LogTool.d("sigmob banner广告未就绪，重新加载，第" + showRetryCount + "次");
                // level and placeId are copied first because resetLocalAd clears the fields they
                // come from.
                String level = mLevel;
                String placeId = mPlaceId;
                resetLocalAd();
                // isPreload false makes the reload's success call showAd again, which is where the
                // retry count is checked.
                loadAd(PowerBase.mActivity, level, false, placeId);
            }
        }
    }

    public static void startBannerLooper(Activity activity, String level, boolean isPreload, String placeId, int showtime) {
        // Timer runs its task on a background thread, so each tick posts to the UI thread before
        // touching views.
        timer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                MainLooper.runOnUiThread(() -> {
                    // Each tick drops the current banner first; otherwise loadAd would just reuse
                    // it.
                    resetLocalAd();
                    loadAd(activity, level, isPreload, placeId);
                });
            }
        };
        // The first reload comes after showtime milliseconds, then one every showtime; for
        // example, 30000 reloads at 30 s, 60 s and so on until the timer is cancelled.
        timer.schedule(refreshTask, showtime, showtime);
    }

    /**
     * 重置广告
     */
    public static void resetLocalAd() {
        LogTool.d("重置banner广告");
        mAdId = "";
        mLevel = "";
        mPlaceId = "";
        if (bannerView != null) {
            // The container stays in the window; only the banner view is taken out of it.
            mBannerContainer.removeView(bannerView);
        }
        bannerView = null;
    }

    public static void hideBanner() {
        if (timer != null) {
            // The timer is cancelled but the field keeps it, and the banner view stays, so showing
            // again reuses the banner without a reload.
            timer.cancel();
        }
        if (mBannerContainer != null) {
            mBannerContainer.setVisibility(View.GONE);
        }
    }

    private static void showBanner() {
        if (mBannerContainer != null) {
            mBannerContainer.setVisibility(View.VISIBLE);
        }
    }

    public static void resetAd() {
        // Same clearing as resetLocalAd, plus it stops and clears the refresh timer.
        LogTool.d("重置banner广告");
        mAdId = "";
        mLevel = "";
        mPlaceId = "";
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (bannerView != null) {
            mBannerContainer.removeView(bannerView);
        }
        bannerView = null;
    }

    private static void callLoadSuccess() {
        // The notifier calls in this file pass 1 as the ad type, the same value sent as ad_type in
        // the reports.
        DradeVanNotifier.notifyLoadSuccess(1);
    }

    private static void callLoadFailed(String message) {
        DradeVanNotifier.notifyLoadFailed(1, message);
    }

    private static void callVideoStart() {
        DradeVanNotifier.notifyVideoStart(1);
    }

    private static void callVideoClose() {
        DradeVanNotifier.notifyVideoClosed(1);
    }

    private static void callVideoError(String message) {
        DradeVanNotifier.notifyVideoError(message);
    }


    public static void reprotAdEcpmInfo(AdInfo adInfo) {
        // Any exception while building or sending the report is logged and swallowed, for example
        // parseInt on an empty or non-numeric level, so a shown banner never fails because of
        // reporting.
        try {
            if (bannerView != null) {
                Map<String, Object> objectMap = new HashMap<>();
                String show_ecpm = adInfo.geteCPM();
                String show_ecpm_adn = adInfo.getNetworkName();
                // show_ecpm_adn is added only together with a non-null eCPM.
                if (show_ecpm != null) {
                    objectMap.put("show_ecpm", show_ecpm);
                    LogTool.d("show_ecpm ------>" + show_ecpm);
                    objectMap.put("show_ecpm_adn", show_ecpm_adn);
                    LogTool.d("show_ecpm_adn ------>" + show_ecpm_adn);
                }
                objectMap.put("ad_place", mPlaceId);
                objectMap.put("ad_id", mAdId);
                objectMap.put("ad_type", String.valueOf(1));
                objectMap.put("level", Integer.parseInt(mLevel));
                objectMap.put("advertiser", "Tobid");
                PowerReportPresent.reportToSdk(objectMap, "analysis_ad_ecpm");
                adReport(adInfo);
            } else {
                LogTool.d("mRewardVideoAd = null ------>" + mPlaceId);
            }
        } catch (Exception e) {
            LogTool.d("report empm error");
        }
    }

    //加载广告上报
    public static void reportLoadAd(String adId) {
        Map<String, Object> param = new HashMap<>();
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // account is an empty string when no user info is stored or its account is empty.
        param.put("account", userInfo != null ? Kits.Empty.check(userInfo.account) ? "" : userInfo.account : "");
        param.put("post_time", System.currentTimeMillis());
        param.put("ad_id", adId);
        param.put("ad_type", String.valueOf(1));
        param.put("channel_id", Constants.CHANNEL_ID);
        param.put("advertiser", "Tobid");
        PowerReportPresent.reportToSdk(param, "load_ad_event");
    }

    private static void adReport(AdInfo adInfo) {
        AdReportData adReportData = new AdReportData();
        adReportData.ad_id = mAdId;
        adReportData.ad_type = String.valueOf(1);
        if (adInfo != null) {
            String show_ecpm = adInfo.geteCPM();
            if (!Kits.Empty.check(show_ecpm)) {
                // Revenue is parsed from the eCPM string, for example "12.5" gives 12.5f; it stays
                // unset when the string is empty.
                adReportData.revenue = Float.parseFloat(show_ecpm);
                LogTool.d("show_ecpm ------>" + show_ecpm);
            }
            if (!Kits.Empty.check(adInfo.getNetworkName())) {
                adReportData.adv_platform = String.valueOf(adInfo.getNetworkName());
                LogTool.d("show_ecpm_adn ------>" + adInfo.getNetworkName());
            }
        }
        adReportData.action_type = "show";
        adReportData.status = 1;
        adReportData.ad_place = mPlaceId;
        adReportData.advertiser = "Tobid";
        PowerReportPresent.reportAd(adReportData);
    }
}
