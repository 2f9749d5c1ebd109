/*
 * Starting the SDK takes two calls, in order. onCreate stores the Activity and Application in
 * PowerBase, opens the MMKV store and reads the server URL from assets. init then fetches the
 * remote configuration, copies it into static fields of Constants and IndulgeHintDialog, and
 * either continues to permissions or shows the first-start dialog. Later lifecycle hooks keep
 * PowerBase.mActivity current and hide, restore or dismiss managed dialogs. Requests answer
 * through numbered events: one is posted from onNext and, where onFail is overridden, another on
 * failure, often carrying the request key.
 */
package com.dradevan.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;

import com.dradevan.ad.sigmob.SigmobAdPresent;
import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.GameReportCustomData;
import com.dradevan.base.bean.GameReportData;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.bean.SdkConfigBean;
import com.dradevan.base.bean.ShareInfoBean;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.present.DradeVanPresent;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.present.PowerWaPresent;
import com.dradevan.base.ui.recycler.AWActivityLifecycleCallbacks;
import com.dradevan.base.util.AssetsUtil;
import com.dradevan.base.util.ChannelUtils;
import com.dradevan.base.util.DeviceUtil;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.fastjson.FastJsonUtils;
import com.dradevan.openinstall.PowerOpenInstallPresent;
import com.dradevan.report.PowerReport;
import com.dradevan.sdk.PowerPermissions;
import com.dradevan.sdk.bean.CmdResultBean;
import com.dradevan.sdk.bean.GameDataBean;
import com.dradevan.sdk.bean.OrderStatusBean;
import com.dradevan.sdk.floatball.FloatBallHelper;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.dialog.DialogManage;
import com.dradevan.sdk.ui.dialog.FirstStartDialog;
import com.dradevan.sdk.ui.dialog.IndulgeHintDialog;
import com.dradevan.sdk.ui.dialog.PayDialog;
import com.dradevan.sdk.ui.present.LoginPresent;
import com.dradevan.sdk.ui.present.WebViewServicePresent;

import java.util.HashMap;

/**
 * The SDK's facade: the Unity plug-in reaches every SDK job through this singleton, and results
 * go back as events on PowerBase.poweEventBus.
 */
public class DradeVan {

    private static final DradeVan INSTANCE = new DradeVan();
    /**
     * The receiver registered last, kept so that the next registration can unregister it first.
     */
    private EventReceiver sdkEventReceiver;

    private DradeVan() {
    }

    public static DradeVan getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
        // Registers the lifecycle callbacks only when the stored Application differs, so repeated
        // onCreate calls with the same Application register them once.
        if (PowerBase.mApplication != activity.getApplication()) {
            activity.getApplication().registerActivityLifecycleCallbacks(new AWActivityLifecycleCallbacks());
            // 游戏的 Activity 此时已在前台，之后由回调计数
            AWActivityLifecycleCallbacks.isFront = true;
        }
        // onResume also sets this, so it tracks the most recently resumed Activity.
        PowerBase.mActivity = activity;
        PowerBase.mApplication = activity.getApplication();
        // Must come before any other MMKVUtils use, including the token that HttpUtil.getParams
        // sends.
        MMKVUtils.init(activity.getApplication());
        // Set to "" when the assets file or the key is missing.
        Constants.SERVER_URL = AssetsUtil.getValue(activity, "server_url");
        PowerBase.webSocketListener = DradeVanPresent.getInstance();
        PowerOpenInstallPresent.getInstance().applicationCreate(activity.getApplication());
    }

    /**
     * SDK 只有一个事件接收者：注册新的即换下之前注册的
     */
    public void registerSdkEventReceiver(EventReceiver receiver) {
        // Unregistering the previous receiver first leaves a single receiver on the bus. On the
        // first call the field is still null.
        PowerBase.unregisterSdkEventReceiver(sdkEventReceiver);
        sdkEventReceiver = receiver;
        PowerBase.poweEventBus.register(receiver);
    }

    public void init(Activity activity) {
        // getChannelType and getRealChannelId read the same keys again on each call rather than
        // using these fields.
        Constants.CHANNEL_TYPE = ChannelUtils.getChannelId("AW_SDK_CHANNEL_TYPE");
        Constants.CHANNEL_ID = ChannelUtils.getChannelId("AW_CHANNEL_ID");
        HttpClient.config(new BaseHttpListener<SdkConfigBean>() {
            @Override
            public void onNext(SdkConfigBean bean) {
                // Only the success path is handled here. applyConfig runs before the event and the
                // dialogs, so both already see the new URLs and messages.
                SdkConfigBean.DataBean config = bean.data;
                applyConfig(config);
                PowerBase.poweEventBus.post(304, DeviceUtil.getAndroidId());
                // 已同意过隐私协议时直接继续初始化，否则先弹出隐私协议
                if (MMKVUtils.isShowPrivacyDialog()) {
                    PowerPermissions.initPermission(config);
                } else {
                    FirstStartDialog.show(activity, config);
                }
            }
        });
    }

    /**
     * Null strings from the server become "" in the Constants fields. The IndulgeHintDialog
     * messages are copied as they are and may stay null.
     */
    private static void applyConfig(SdkConfigBean.DataBean config) {
        Constants.AGREEMENT_URL = text(config.agreement_url);
        Constants.USER_AGREEMENT_URL = text(config.user_agreement_url);
        Constants.PRIVACY_URL = text(config.privacy_url);
        Constants.PRIVACY_POLICY_URL = text(config.privacy_policy_url);
        Constants.CHILDREN_URL = text(config.children_url);
        Constants.CHILD_PRIVACY_AGREEMENT_URL = text(config.child_privacy_agreement_url);
        Constants.THREE_SHARE_URL = text(config.three_share_url);
        Constants.THREE_SHARE_LIST_URL = text(config.three_share_list_url);
        Constants.ad_app_id = text(config.ad_app_id);
        Constants.banner = text(config.banner);
        Constants.incentive = text(config.incentive);
        Constants.full_screen = text(config.full_screen);
        Constants.PHONE_ONE_KEY_SECRET = text(config.phone_one_key_secret);
        Constants.OPEN_ACC = text(config.open_acc);
        Constants.SOCKET_URL = text(config.socket_url);
        Constants.USER_CENTER_URL = text(config.user_center_url);
        Constants.SUPPORT_URL = text(config.support_url);
        IndulgeHintDialog.CHILD_AGE_LIMIT_MSG = config.child_age_limit_msg;
        IndulgeHintDialog.CHILD_LIMIT_TIME_MSG = config.child_limit_time_msg;
        IndulgeHintDialog.CHILD_OFFLINE_MSG = config.child_offline_msg;
        IndulgeHintDialog.CHILD_18_SINGLE_CHARGE = config.child_18_single_charge;
        IndulgeHintDialog.CHILD_18_MONTH_CHARGE = config.child_18_month_charge;
        IndulgeHintDialog.CHILD_16_SINGLE_CHARGE = config.child_16_single_charge;
        IndulgeHintDialog.CHILD_16_MONTH_CHARGE = config.child_16_month_charge;
        IndulgeHintDialog.CHLID_DISABLE_LOGIN = config.child_disable_login;
        IndulgeHintDialog.CHLID_MSG = config.child_msg;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
        // 游戏回到前台，重新显示隐藏的弹窗
        DialogManage.showAllDialog();
    }

    public void onResume(Activity activity) {
        PowerBase.mActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
        // 游戏进入后台，隐藏弹窗
        DialogManage.hintAllDialog();
    }

    public void onDestroy(Activity activity) {
        PowerOpenInstallPresent.getInstance().onDestroy();
        DialogManage.dismissAllDialog();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Set to true on every focus change, whether focus is gained or lost.
        Constants.IS_WINDOW_FOCUS_CHANGED = true;
    }

    public void onNewIntent(Intent intent) {
        PowerOpenInstallPresent.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WebViewServicePresent.onActivityResult(requestCode, resultCode, data);
    }

    public void startLogin() {
        LoginPresent.showLogin();
    }

    public void showSwitchAccountDialog() {
        // Tries DradeVanPresent first. LoginPresent.handleLogout(3) runs only when that call
        // returns false.
        if (!DradeVanPresent.handleLogout(3)) {
            LoginPresent.handleLogout(3);
        }
    }

    public void showAgreementDialog(String json) {
        // Null or malformed JSON makes toObj return null. It is replaced by an empty config so the
        // dialog still opens.
        SdkConfigBean.DataBean config = FastJsonUtils.toObj(json, SdkConfigBean.DataBean.class);
        if (config == null) {
            config = new SdkConfigBean.DataBean();
        }
        // localShowPrivacy is set on every call, for a parsed config and for an empty one.
        config.localShowPrivacy = true;
        FirstStartDialog.show(PowerBase.mActivity, config);
    }

    public void logout() {
        DradeVanPresent.handleLogout(1);
    }

    public void accountDelete() {
        HttpClient.accountDelete(new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult result) {
                // Runs only after the server reports success. The alias comes from the stored
                // current user and is removed from the account list before handleLogout(2).
                MMKVUtils.deleteUserInfoAlias(MMKVUtils.getUserInfo().alias);
                DradeVanPresent.handleLogout(2);
            }
        });
    }

    public void exit() {
        // Built on PowerBase.mActivity. The choice is posted as event 302 for confirm or 303 for
        // cancel, and setCancelable(false) forces one of the two.
        new AlertDialog.Builder(PowerBase.mActivity)
                .setMessage(ResourceUtil.getString("dradevan_exit_tip"))
                .setPositiveButton(ResourceUtil.getString("dradevan_confirm"), (d, w) -> PowerBase.poweEventBus.post(302))
                .setNegativeButton(ResourceUtil.getString("dradevan_cancel"), (d, w) -> PowerBase.poweEventBus.post(303))
                .setCancelable(false)
                .show();
    }

    /**
     * Reads the channel value again on each call instead of returning Constants.CHANNEL_TYPE.
     */
    public String getChannelType() {
        return ChannelUtils.getChannelId("AW_SDK_CHANNEL_TYPE");
    }

    public String getRealChannelId() {
        return ChannelUtils.getChannelId("AW_CHANNEL_ID");
    }

    public boolean isEmulator(Activity activity) {
        // Returns true as soon as any of the fingerprint, model, manufacturer, hardware or product
        // markers matches.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    public void saveGameData(String key, String value) {
        HttpClient.saveGameData(key, value, new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult result) {
                // Event 313 carries 1 on success and 0 on failure, plus the key so the receiver
                // can match replies when several saves are in flight.
                PowerBase.poweEventBus.post(313, 1, key);
            }

            @Override
            public void onFail(NetError error) {
                // super.onFail runs first, so the base listener's failure handling happens before
                // the event is posted.
                super.onFail(error);
                PowerBase.poweEventBus.post(313, 0, key);
            }
        });
    }

    public void getGameData(String key) {
        HttpClient.getGameData(key, new BaseHttpListener<GameDataBean>() {
            @Override
            public void onNext(GameDataBean result) {
                // Event 312 carries the stored value, or "" on failure. An empty stored value and
                // a failed read arrive looking the same.
                PowerBase.poweEventBus.post(312, result.data.value, key);
            }

            @Override
            public void onFail(NetError error) {
                super.onFail(error);
                PowerBase.poweEventBus.post(312, "", key);
            }
        });
    }

    public void exeCmd(String cmd, String body) {
        HttpClient.exeCmd(cmd, body, new BaseHttpListener<CmdResultBean>() {
            @Override
            public void onNext(CmdResultBean result) {
                // Success and failure use separate events, 310 and 311, and each starts with cmd.
                PowerBase.poweEventBus.post(310, cmd, result.data.response);
            }

            @Override
            public void onFail(NetError error) {
                // Failure goes through handleFail(error, false) instead of super.onFail before
                // event 311 reports the error message.
                handleFail(error, false);
                PowerBase.poweEventBus.post(311, cmd, error.getMessage());
            }
        });
    }

    public void queryGameIndent(String orderNum) {
        HttpClient.queryGameIndent(orderNum, new BaseHttpListener<OrderStatusBean>() {
            @Override
            public void onNext(OrderStatusBean result) {
                // Posts event 206 with the order status. Failures fall through to the inherited
                // onFail.
                PowerBase.poweEventBus.post(206, result.data.status);
            }
        });
    }

    public void pay(PayData payData) {
        // Uses the stored current Activity rather than one passed in.
        PayDialog.startPay(PowerBase.mActivity, payData);
    }

    public void termination(String status) {
        // Reported under the name "termination" with a single "status" entry.
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        PowerReportPresent.reportToSdk(map, "termination");
    }

    public void enterGameMain(GameReportData data) {
        // Each of these three methods sets action_type on the caller's object before reporting, so
        // a reused GameReportData keeps the type set last.
        data.action_type = "entersvr";
        PowerReport.getInstance().gameReport(data);
    }

    public void createRole(GameReportData data) {
        data.action_type = "newrole";
        PowerReport.getInstance().gameReport(data);
    }

    public void userSet(GameReportData data) {
        data.action_type = "levelup";
        PowerReport.getInstance().gameReport(data);
    }

    public void customReport(GameReportCustomData data) {
        PowerReport.getInstance().customReport(data);
    }

    public void loadAd(Activity activity, String level, String placeId, String userId) {
        SigmobAdPresent.getInstance().loadAd(activity, level, placeId, userId);
    }

    public void showAd(Activity activity, String level, String placeId, String userId) {
        SigmobAdPresent.getInstance().showAd(activity, level, placeId, userId);
    }

    public void showFloatBall() {
        FloatBallHelper.get().show();
    }

    public void hintFloatBall() {
        FloatBallHelper.get().hide();
    }

    public void showFloatBallFunction(String type) {
        FloatBallHelper.get().showPage(type);
    }

    public void startMiniProgram(String userName, String path, int miniProgramType) {
        PowerWaPresent.startMiniProgram(userName, path, miniProgramType);
    }

    public void shareText(Activity activity, ShareInfoBean shareInfoBean) {
        PowerWaPresent.shareText(activity, shareInfoBean);
    }

    public void shareUrl(Activity activity, ShareInfoBean shareInfoBean) {
        PowerWaPresent.shareUrl(activity, shareInfoBean);
    }
}
