/*
 * Routes app ad requests to the reward, full-screen and banner presenters, and starts the ad SDK
 * when needed. initToBid starts the SDK with an app id and sets the shared AD_INIT_IS_SUCCESS flag
 * from the init callbacks. It reports the result through the notifier and, when id is non-empty,
 * loads the ad type given by adType. The banner presenter checks that flag and calls initToBid
 * itself when it is false, so a banner load asked for before init resumes once init succeeds.
 * Paired load and show methods differ only in the isPreload value they pass.
 */
package com.dradevan.ad.sigmob;

import android.app.Activity;

import com.dradevan.base.PowerBase;
import com.dradevan.base.DradeVanNotifier;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.windmill.sdk.WMNetworkInitListener;
import com.windmill.sdk.WindMillAd;

public class SigmobAdPresent {

    /**
     * Eager singleton; the instance carries no state of its own, since the flag and helpers here
     * are static.
     */
    private static final SigmobAdPresent INSTANCE = new SigmobAdPresent();

    private SigmobAdPresent() {
    }

    public static SigmobAdPresent getInstance() {
        return INSTANCE;
    }

    /**
     * Set only by the init callbacks below; while false, a banner load calls initToBid instead of
     * loading, and a failed init keeps it false so the next load tries init again.
     */
    public static boolean AD_INIT_IS_SUCCESS = false;

    /**
     * id is only tested for emptiness. Any non-empty value, such as the "1" the banner presenter
     * passes, makes init success load adType 1 (reward), 2 (full screen) or 3 (banner). activity
     * goes to that load, while the SDK itself is started with PowerBase.mActivity.
     */
    public static void initToBid(Activity activity, String id, String level, boolean isPreload, String placeId, String ext, int adType, String toBidAppId) {
        final WindMillAd windMillAd = WindMillAd.sharedAds();
        windMillAd.setDebugEnable(false);
        LogTool.d("sigmob开始初始化:" + toBidAppId);
        windMillAd.startWithAppId(PowerBase.mActivity, toBidAppId, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                LogTool.d("Sigmob广告初始化成功");
                AD_INIT_IS_SUCCESS = true;
                callInitSuccess();
                // An empty id means init only, with no follow-up load.
                if (!Kits.Empty.check(id)) {
                    switch (adType) {
                        case 1:
                            //激励视频广告
                            SigmobRewardAdPresent.loadAd(activity, level, isPreload, placeId, ext);
                            break;
                        case 2:
                            //全屏视频广告
                            SigmobFullScreenAdPresent.loadAd(activity, level, isPreload, placeId);
                            break;
                        case 3:
                            //Banner广告
                            SigmobBannerAdPresent.loadAd(activity, level, isPreload, placeId);
                            break;
                        default:
                            LogTool.d("Sigmob广告类型错误");
                    }
                }
            }

            @Override
            public void onInitFailed(int code, String message) {
                LogTool.d("Sigmob广告初始化失败：:" + code + ":" + message);
                AD_INIT_IS_SUCCESS = false;
                // 初始化错误提示
                callInitFailed("Sigmob广告SDK初始化失败:" + message);
            }
        });
        // The per-network listener only logs; it neither changes AD_INIT_IS_SUCCESS nor notifies
        // the app.
        windMillAd.setNetworkInitListener(new WMNetworkInitListener() {
            @Override
            public void onNetworkInitBefore(int placement, Object initInstance) {
                LogTool.d("Sigmob onNetworkInitBefore " + placement + " ---initInstance--- " + initInstance);
            }

            @Override
            public void onNetworkInitSuccess(int placement) {
                LogTool.d("Sigmob onNetworkInitSuccess " + placement);
            }

            @Override
            public void onNetworkInitFailed(int placement, int errCode, String errMsg) {
                LogTool.d("Sigmob onNetworkInitFailed: " + placement + " " + errCode + " " + errMsg);
            }
        });
    }

    private static void callInitSuccess() {
        DradeVanNotifier.notifyInitSuccess();
    }

    private static void callInitFailed(String message) {
        DradeVanNotifier.notifyInitFailed(message);
    }


    /**
     * 加载激励广告
     */
    public void loadAd(Activity activity, String level, String placeId, String ext) {
        LogTool.w("加载激励广告:" + level + placeId + ext);
        // Same call as showAd except isPreload is true, which asks the reward presenter to load
        // without playing.
        SigmobRewardAdPresent.loadAd(activity, level, true, placeId, ext);
    }

    /**
     * 播放激励广告
     */
    public void showAd(Activity activity, String level, String placeId, String ext) {
        LogTool.w("播放激励广告:" + level + placeId + ext);
        // Playing goes through loadAd with isPreload false, so it is load-then-show inside the
        // reward presenter.
        SigmobRewardAdPresent.loadAd(activity, level, false, placeId, ext);
    }

    /**
     * 加载插屏广告
     */
    public void loadFullScreenAd(Activity activity, String level, String placeId) {
        LogTool.w("加载插屏广告:" + level + placeId);
        SigmobFullScreenAdPresent.loadAd(activity, level, true, placeId);
    }

    /**
     * 播放插屏广告
     */
    public void showFullScreenAd(Activity activity, String level, String placeId) {
        LogTool.w("播放插屏广告:" + level + placeId);
        SigmobFullScreenAdPresent.loadAd(activity, level, false, placeId);
    }

    /**
     * 展示banner广告
     */
    public void showBannerAd(Activity activity, String level, String placeId) {
        LogTool.w("展示banner广告:" + level + placeId);
        // isPreload false means the banner is attached as soon as it loads, or right away if a
        // banner view already exists.
        SigmobBannerAdPresent.loadAd(activity, level, false, placeId);
    }

    /**
     * 移除banner广告
     *
     */
    public void removeBannerAd() {
        LogTool.w("移除banner广告");
        SigmobBannerAdPresent.resetAd();
    }

    /**
     * 隐藏banner广告
     *
     */
    public void hideBannerAd() {
        LogTool.w("隐藏banner广告");
        // Only cancels the refresh timer and hides the container; the banner view stays, so a
        // later showBannerAd makes it visible again without a new load.
        SigmobBannerAdPresent.hideBanner();
    }

}
