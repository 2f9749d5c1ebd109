/*
 * Connects a Unity game to the DradeVan SDK. Unity calls the public methods, which parse JSON
 * arguments where needed and forward them to DradeVan.getInstance(). Results come back later
 * through an EventReceiver whose @Subscribe-coded methods relay them to Unity with
 * UnityBridge.sendMessage. Unity first registers integer callback ids through setters or method
 * arguments; -1 means unset, and most send paths skip it. initialize must run so lifecycle events
 * reach this observer, and onCreate must precede initSdk because the stored Activity is passed on.
 * Login state in dataBean gates pay, and a self-reposting heartbeat runnable ticks Unity until it
 * is stopped or the Activity is destroyed.
 */
package com.norrono.unitysdk.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.base.LifecycleObserverAdapter;
import com.dradevan.base.bean.AuthBean;
import com.dradevan.base.bean.GameReportCustomData;
import com.dradevan.base.bean.GameReportData;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.bean.PayResultData;
import com.dradevan.base.bean.ShareInfoBean;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.fastjson.FastJsonUtils;
import com.dradevan.external.DradeVan;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges Unity calls to DradeVan and forwards Activity lifecycle events to it. Results go back to
 * Unity through UnityBridge, addressed by integer callback ids that Unity registers beforehand.
 */
public class AwSdkPlugin extends LifecycleObserverAdapter implements IPlugin {
    /**
     * The message code that initSdk posts and that mHandler maps to onInitSdk.
     */
    private static final int SDK_INIT = 6;
    /**
     * Set by the login-success event and cleared by the logout event; pay does nothing while it is
     * null, so payments need a completed login.
     */
    private LoginResultBean.DataBean dataBean;
    private int loginCallback = -1;
    private int logoutCallback = -1;
    private int authCallback = -1;
    private int showAuthCallback = -1;
    private int showIndulgeHintCallback = -1;
    private int payCallBck = -1;
    private int wxSubscriptionCallBack = -1;
    private int shareTextCallback = -1;
    public int appQuitBack = -1;
    

    /**
     * Static because the static sendInitMessage reads it, so one id is shared by every instance of
     * this plugin.
     */
    private static int initCallback = -1;
    private Activity activity;
    private String account;
    /**
     * Set only by the ad-init events 600 and 601; until the success event arrives, loadAd and
     * showAd report "-2" instead of calling the SDK.
     */
    private boolean AD_InitSuccessed = false;
    private boolean AD_LoadSuccessed = false;
    /**
     * Only the id from the most recent loadAd call receives load results, because each call
     * overwrites it.
     */
    private int loadAdCallBack = -1;
    /**
     * Receives every video event of the most recent showAd: "0" on start, "-1" on error, "2" on
     * reward, "1" on close.
     */
    private int showAdCallBack = -1;
    private String level;
    private String placeId;
    private String sceneId;
    private int exchangeGameCodeCallBack = -1;
    private int exitGameCallback = -1;
    private int saveGameDataCallback = -1;
    private int getGameDataCallback = -1;
    private int versionUpdateCallback = -1;
    private int queryGameIndentCallback = -1;
    /**
     * Maps a command name to the Unity callback id given in c2sCmd, so the success and failure
     * events, which carry only the name, can find their receiver.
     */
    private final HashMap<String, Integer> cmdCallbackMap = new HashMap<>();
    private String[] permissions = {"android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.GET_TASKS",
            "android.permission.ACCESS_FINE_LOCATION"};

    public AwSdkPlugin() {
    }

    @Override
    public void initialize() {
        // Without this registration none of the lifecycle overrides below are called, so the
        // Activity is never stored and the SDK gets no lifecycle events.
        LifecycleNotifyManager.getInstance().addObserver(this);
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Keeps the Activity that onInitSdk, sharing, ads and isEmulator later pass to the SDK;
        // these calls receive null if this has not run yet.
        this.activity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        DradeVan.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        DradeVan.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DradeVan.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        DradeVan.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DradeVan.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The heartbeat is stopped after the SDK sees the destroy, so no further ticks are posted
        // once the Activity is gone.
        DradeVan.getInstance().onDestroy(activity);
        // 关闭定时器
        stopHeartbeatTimer();
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        DradeVan.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DradeVan.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DradeVan.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setId(String id) {

    }

    public Activity getCurActivity() {
        return activity;
    }


    /**
     * Stores the init callback and starts a worker thread whose only job is to post SDK_INIT to
     * mHandler. The actual setup in onInitSdk then runs on the Looper that mHandler was bound to
     * when this plugin was built, not on the worker thread. The id later receives "1" or "0" from
     * the privacy agree/reject events, not a plain success signal.
     */
    public void initSdk(int cb) {
        initCallback=cb;
        Log.d(" norroNo--", "initSdk ");
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SDK_INIT;
                mHandler.sendMessage(msg);
            }
        };
//定义一个线程完成定义的对象myRunnable
        Thread thread = new Thread(myRunnable);
//开启线程
        thread.start();
    }


    /**
     * 登录
     *
     * @param loginCallback
     */
    public void startLogin(int loginCallback) {
        Log.d("norroNo----","startLogin"+loginCallback);
        // The id is stored before the SDK call so that a login-success event arriving later finds
        // it.
        this.loginCallback = loginCallback;
        DradeVan.getInstance().startLogin();

    }

    /**
     * 角色数据上报，上报服务器id和角色id
     *
     * @param serverId
     * @param roleId
     */
    public void enterGameMain(String serverId, String roleId) {
        Log.d("norroNo----", "enterGameMain serverId=" + serverId + " roleId= " + roleId);
        // Only server and role ids are known here; the other report fields take the defaults of
        // the overload below.
        DradeVan.getInstance().enterGameMain(getGameReportData(serverId, roleId));
    }


    private GameReportData getGameReportData(String serverId, String roleId) {
        return getGameReportData(serverId, "", roleId, "", 1, 0L);
    }

    /**
     * Replaces null or empty strings and non-positive levels with defaults. For example,
     * enterGameMain("12", null) yields server_id "12", server_name "unknown", role_id "0",
     * role_name "unknown", game_level 1 and newrole_time 0.
     */
    private GameReportData getGameReportData(String serverId, String severName, String roleId, String roleName, int level, long roleCreateTime) {
        GameReportData gameReportData = new GameReportData();
        gameReportData.role_id = roleId == null || roleId.isEmpty() ? "0" : roleId;
        gameReportData.role_name = roleName == null || roleName.isEmpty() ? "unknown" : roleName;
        gameReportData.server_id = serverId == null || serverId.isEmpty() ? "0" : serverId;
        gameReportData.server_name = severName == null || severName.isEmpty() ? "unknown" : severName;
        // A level of 0 or -5 becomes 1; positive values pass unchanged.
        gameReportData.game_level = level <= 0 ? 1 : level;
        gameReportData.newrole_time = roleCreateTime;
        return gameReportData;
    }


    /**
     * 弹出切换账号弹窗
     */
    public void switchAccount() {
        Log.d("norroNo----", "showSwitchAccountDialog");
        DradeVan.getInstance().showSwitchAccountDialog();
    }

    // 显示隐私政策弹出
    public void showAgreementDialogPop(String showAgreementJosn){
        Log.d("norroNo----", "showAgreementDialogPop");
        DradeVan.getInstance().showAgreementDialog(showAgreementJosn);
    }
    /**
     * 登出CP，登出渠道
     */
    public void logout() {
        Log.d("norroNo----", "logout");
        DradeVan.getInstance().logout();
    }

    /**
     * cp账号删除
     */

    public void accountDelete() {
        Log.d("norroNo----","accountDelete");
        DradeVan.getInstance().accountDelete();
    }
    /**
     * 游戏退出
     */
    public void exitGame() {
        Log.d("norroNo----", "exitGame");
        DradeVan.getInstance().exit();
    }

    /**
     * 获取渠道类型
     */
    public String getChannelType() {
        String type = DradeVan.getInstance().getChannelType();
        Log.d("norroNo----", "getChannelType=" + type);
        return type;
    }

    /**
     * 保存数据
     */
    public void saveGameData(String key, String value) {
        Log.d("norroNo----", "saveGameData key=" + key + " value=" + value);
        DradeVan.getInstance().saveGameData(key, value);
    }

    /**
     * 获取数据
     */
    public void getGameData(String key) {
        Log.d("norroNo----", "getGameData key=" + key);
        DradeVan.getInstance().getGameData(key);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatBall() {
        Log.d("norroNo----", "showFloatBall");
        DradeVan.getInstance().showFloatBall();
    }

    /**
     * 隐藏悬浮球
     */
    public void hintFloatBall() {
        Log.d("norroNo----", "hintFloatBall");
        DradeVan.getInstance().hintFloatBall();
    }


    public void showFloatBallFunction(String type) {
        Log.d("norroNo----", "showFloatBallFunction type111=" + type);
        DradeVan.getInstance().showFloatBallFunction(type);
    }

    /**
     * 查询订单结果
     */
    public void queryGameIndent(String gameOrderNum) {
        Log.d("norroNo----", "queryGameIndent gameOrderNum=" + gameOrderNum);
        DradeVan.getInstance().queryGameIndent(gameOrderNum);
    }

    public void setLogoutCallback(int logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setAuthCallback(int authCallback) {
        this.authCallback = authCallback;
    }

    public void setShowAuthCallback(int showAuthCallback) {
        this.showAuthCallback = showAuthCallback;
    }

    public void setIndulgeHintCallback(int showIndulgeHintCallback) {
        this.showIndulgeHintCallback = showIndulgeHintCallback;
    }

    public void setShareTextCallBack(int shareTextCallback) {
        this.shareTextCallback = shareTextCallback;
    }

    public void setPayCallback(int payCallback) {
        this.payCallBck = payCallback;
    }

    public void setWxSubscriptionCallBack(int wxSubscriptionCallBack) {
        this.wxSubscriptionCallBack = wxSubscriptionCallBack;
    }

    public void setExitGameCallback(int exitGameCallback) {
        this.exitGameCallback = exitGameCallback;
    }

    public void setSaveGameDataCallback(int saveGameDataCallback) {
        this.saveGameDataCallback = saveGameDataCallback;
    }

    public void setGetGameDataCallback(int getGameDataCallback) {
        this.getGameDataCallback = getGameDataCallback;
    }

    public void setVersionUpdateCallback(int versionUpdateCallback) {
        this.versionUpdateCallback = versionUpdateCallback;
    }

    public void setQueryGameIndentCallback(int queryGameIndentCallback) {
        this.queryGameIndentCallback = queryGameIndentCallback;
    }

    /**
     * Expects JSON with the keys orderNum, price, name, goodsId, level, notifyUrl, serverId,
     * roleId and otherExt, and maps them onto PayData. The outcome arrives later through event
     * 200, not as a return value.
     */
    public void pay(String payobj) {
        // Without a logged-in user the call is only logged; Unity gets nothing on its pay callback
        // in this case.
        if (dataBean == null) {
            Log.d("norroNo----sdk pay no =", payobj);
            return;
        }
        Log.d("norroNo----sdk pay  =", payobj);
        PayData payData = new PayData();
        JSONObject jsonObject = JSON.parseObject(payobj);
        String order_number = jsonObject.getString("orderNum");
        String goods_amount = jsonObject.getString("price");
        String goods_desc = jsonObject.getString("name");
        String cp_goods_id = jsonObject.getString("goodsId");
        Integer lv = jsonObject.getInteger("level");
        // A missing level key gives null from getInteger, so the role level falls back to 1.
        int role_lv = lv != null ? lv : 1;
        String pay_notify_url = jsonObject.getString("notifyUrl");
        String server_id = jsonObject.getString("serverId");
        String role_id = jsonObject.getString("roleId");
        String other_ext = jsonObject.getString("otherExt");


        payData.amount = goods_amount;
        // The currency is fixed here rather than read from the JSON.
        payData.amount_unit = "CNY";
        payData.goods_id = cp_goods_id;
        payData.goods_name = goods_desc;
        payData.order_num = order_number;
        payData.server_id = server_id;
        payData.role_id = role_id;
        payData.role_level = role_lv;
        payData.notify_url = pay_notify_url;
        // The server id and otherExt are also packed into a JSON ext string, with a missing
        // otherExt sent as an empty string.
        PayOtherExtData extInfo = new PayOtherExtData();
        extInfo.server_id = server_id;
        extInfo.other_ext = other_ext == null ? "" : other_ext;
        payData.ext = FastJsonUtils.toJson(extInfo);
        DradeVan.getInstance().pay(payData);
        Log.d("norroNo----sdk pay =", FastJsonUtils.toJson(payData));
    }

    public void termination(String status) {
        DradeVan.getInstance().termination(status);

    }

    public void sendLoginMessage(String msg) {
        // Messages are dropped silently when Unity has not registered a login callback; the same
        // -1 check guards the other send methods.
        if (loginCallback != -1) {
            UnityBridge.getInstance().sendMessage(loginCallback, msg);
        }
    }

    public void sendLogoutMessage(String msg) {
        if (logoutCallback != -1) {
            UnityBridge.getInstance().sendMessage(logoutCallback, msg);
        }
    }

    public void sendAuthMessage(String msg) {
        if (authCallback != -1) {
            UnityBridge.getInstance().sendMessage(authCallback, msg);
        }
    }

    public String getPackageID() {
        String channelId = DradeVan.getInstance().getRealChannelId();
        Log.d("norroNo--getPackageID2=", channelId);
        return channelId;
    }


    public void applyAuthName(int hashCode, String idName, String idCard) {

    }

    public void indentCheck(int hashCode, String orderId) {

    }

    public void showAuthNameDialog(int authnameByCallback) {

    }

    /**
     * Encodes the two flags as "auto|guest" text, for example isAutoLogin true and isGuest false
     * give "true|false".
     */
    public void sendShowAuthMessage(boolean isAutoLogin, boolean isGuest) {
        String message = "";
        if (isAutoLogin) {
            message += "true";
        } else {
            message += "false";
        }
        if (isGuest) {
            message += "|true";
        } else {
            message += "|false";
        }
        if (showAuthCallback != -1) {
            UnityBridge.getInstance().sendMessage(showAuthCallback, message);
        }
    }

    public void sendShowIndulgeHintMessage() {
        if (showIndulgeHintCallback != -1) {
            // Only the event matters to Unity, so the payload is a fixed placeholder string.
            UnityBridge.getInstance().sendMessage(showIndulgeHintCallback, "msg");
        }
    }


    public void sendShareTextMessage(String msg) {
        if (shareTextCallback != -1) {
            UnityBridge.getInstance().sendMessage(shareTextCallback, msg);
        }
    }

    public void getCommunityVipInfo(int hashCode){
        Log.d("norroNo----", "getCommunityVipInfo hashCode=" + hashCode);
    }

    public void showWebViewDialog(String jsonStr){
        Log.d("norroNo----", "showWebViewDialog dialogName=" + jsonStr);
    }

    /**
     * 打开微信小程序
     * @param jsonStr 微信小程序的参数
     */
    public void startMiniProgram(String jsonStr){
        Log.d("norroNo----", "startMiniProgram jsonStr=" + jsonStr);
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        String userName = jsonObject.getString("origAppId");
        String path = jsonObject.getString("path");
        Integer type = jsonObject.getInteger("miniProgramType");
        int miniProgramType = type != null ? type : 0;
        DradeVan.getInstance().startMiniProgram(userName,path,miniProgramType);
    }

    /**
     *分享文本
     * @param type 分享类型
     * @param msg 分享内容
     * @param extra_info 扩展字段
     */
    public void shareText(int type,String msg,String extra_info){
        Log.d("norroNo----", "shareText type=" + type + " msg=" + msg + " extraInfo=" + extra_info);
        ShareInfoBean shareInfoBean = new ShareInfoBean();
        shareInfoBean.type = type;
        shareInfoBean.msg = msg;
        shareInfoBean.share_scope = 0;
        shareInfoBean.url = "http://www.qq.com/news/1.html";
        shareInfoBean.title = "测试标题";
        shareInfoBean.extra_info = extra_info;
        DradeVan.getInstance().shareText(activity,shareInfoBean);
    }

    /**
     * 分享链接地址
     * @param jsonStr 分享参数
     */
    public void shareUrl(String jsonStr){
        Log.d("norroNo----", "shareUrl jsonStr=" + jsonStr);
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        ShareInfoBean shareInfoBean = new ShareInfoBean();
        // getIntValue turns a missing type into 0, while the string fields stay null when absent.
        shareInfoBean.type  = jsonObject.getIntValue("type");
        shareInfoBean.url  = jsonObject.getString("url");
        shareInfoBean.title  = jsonObject.getString("title");
        shareInfoBean.msg  = jsonObject.getString("msg");
        shareInfoBean.extra_info = jsonObject.getString("extraInfo");

        // share_scope is only overwritten when toShareScope is present, so otherwise it keeps the
        // ShareInfoBean default.
        Integer share_scope = jsonObject.getInteger("toShareScope");
        if (share_scope != null) {
            shareInfoBean.share_scope = share_scope;
        }
        String thumPath = jsonObject.getString("thumPath");
        // A thumbnail bitmap is decoded only for a non-empty path; a file that cannot be decoded
        // leaves thum null.
        if (thumPath != null && !thumPath.isEmpty()){
            shareInfoBean.thum = BitmapFactory.decodeFile(thumPath);
        }
        String filePath = jsonObject.getString("filePath");
        if (filePath != null && !filePath.isEmpty()){
            shareInfoBean.file = new File(filePath);
        }

        DradeVan.getInstance().shareUrl(activity,shareInfoBean);
    }

    public void onInitSdk() {
        Log.d("norroNo----","initSdk");
        Log.d("norroNo----","initSdk222");

        DradeVan.getInstance().onCreate(activity);
        EventReceiver eventReceiver = new EventReceiver() {



            /**
             * 同意
             */
            @Subscribe(300)
            public void onAgree() {
                // Records the choice for getPrivacyAgreeStatus and reports "1" to the init
                // callback.
                privacyAgreeStatus = 1;
                Log.d("norroNo----", "onAgree");
                sendInitMessage("1");
            }

            /**
             * 拒绝
             */
            @Subscribe(301)
            public void onReject() {
                Log.d("norroNo----", "onReject");
                privacyAgreeStatus = 0;
                sendInitMessage("0");
            }




            /**
             * 登陆成功
             *
             * @param userInfo 用户信息
             */
            @Subscribe(100)
            public void onLoginSuccess(LoginResultBean.DataBean userInfo) {
                // The account is kept, the user JSON goes to Unity, and only then is dataBean set;
                // pay stays gated until this last step.
                Log.d("norroNo----sdk login =", FastJsonUtils.toJson(userInfo));
                account = userInfo.account;
                sendLoginMessage(FastJsonUtils.toJson(userInfo));
                dataBean = userInfo;
            }

            /**
             * 登出成功
             *
             * @param logoutType 登出类型
             */
            @Subscribe(102)
            public void onLogout(int logoutType) {
                // Clearing the user first makes any pay call after logout a no-op.
                dataBean=null;
                Log.d("norroNo--sdk logoutType", String.valueOf(logoutType));
                sendLogoutMessage(String.valueOf(logoutType));
            }

            /**
             * 认证回调
             *
             * @param entity
             */
            @Subscribe(305)
            public void onAuth(AuthBean entity) {
                // Joins the fields with "|" in the order is_adult, sex, age, birth_date; a null
                // field becomes the text "null".
                String message = "" + entity.is_adult + "|" + entity.sex + "|" + entity.age + "|" + entity.birth_date;
                sendAuthMessage(message);
            }

            /**
             * 支付结果回调
             *
             * @param entity 支付订单数据
             */
            @Subscribe(200)
            public void onPayResult(PayResultData entity) {
                if (payCallBck != -1){
                    // Status 1 sends "1" and status 2 sends "0". Any other status sends err_msg,
                    // or "0" when that is null, so a failure without a message looks the same to
                    // Unity as status 2.
                    if (entity.pay_status == 1){
                        UnityBridge.getInstance().sendMessage(payCallBck,"1");
                    } else {
                        if (entity.pay_status == 2){
                            UnityBridge.getInstance().sendMessage(payCallBck,"0");
                        } else {
                            String errMsg = entity.err_msg != null ? entity.err_msg : "0";
                            Log.d("norroNo----","onPayFailBack errMsg="+errMsg);
                            UnityBridge.getInstance().sendMessage(payCallBck,errMsg);
                        }
                     }
                }
            }


            @Subscribe(600)
            public void onAdInitSuccess() {
                // Unlocks loadAd and showAd; a later failure event locks them again.
                AD_InitSuccessed = true;
            }

            @Subscribe(601)
            public void onAdInitFailed(String msg) {
                AD_InitSuccessed = false;

            }

            @Subscribe(602)
            public void onAdLoadSuccess(int adStyle) {
                Log.d("AD", "Ad Load Success");
                if (loadAdCallBack != -1) {
                    UnityBridge.getInstance().sendMessage(loadAdCallBack, "1");
                }
            }


            @Subscribe(603)
            public void onAdLoadFailed(int error, String msg) {
                Log.d("AD", "Ad Load Fail");
                if (loadAdCallBack != -1) {
                    UnityBridge.getInstance().sendMessage(loadAdCallBack, "0");
                }

            }

            @Subscribe(604)
            public void onAdVideoStart(int adStyle) {
                if (showAdCallBack != -1) {
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "0");
                }
            }

            @Subscribe(605)
            public void onAdVideoError(String msg) {
                if (showAdCallBack != -1) {
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "-1");
                }

            }

            @Subscribe(606)
            public void onAdRewardVerify() {
                if (showAdCallBack != -1) {
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "2");
                }
            }


            @Subscribe(607)
            public void onAdVideoClosed(int adStyle) {
                if (showAdCallBack != -1) {
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "1");
                }

            }

            /**
             * 获取设备码
             *
             * @param deviceCode
             */
            @Subscribe(304)
            public void onDeviceCode(String deviceCode) {
                // The device code is only logged and is not passed to Unity.
                LogTool.d("deviceId:" + deviceCode);
            }


            /**
             * 游戏退出
             */
            @Subscribe(302)
            public void onExitSuccess() {
                LogTool.d("退出游戏成功");
                if (exitGameCallback != -1) {
                    // Exit success sends "1" and exit cancel sends "0" on the same callback.
                    UnityBridge.getInstance().sendMessage(exitGameCallback, "1");
                }
            }

            @Subscribe(303)
            public void onExitCancel() {
                LogTool.d("退出游戏取消");
                if (exitGameCallback != -1) {
                    UnityBridge.getInstance().sendMessage(exitGameCallback, "0");
                }
            }

            /**
             * 执行游戏指令成功
             * @param cmd 指令
             * @param response 指令执行结果
             */
            @Subscribe(310)
            public void onExeCmdSuccess(String cmd, String response) {
                // Success and failure share one path and differ only in the success flag sent to
                // Unity.
                sendCmdMessage(cmd, true, response);
            }

            /**
             * 执行游戏指令失败
             * @param cmd 指令
             * @param response 指令执行结果
             */
            @Subscribe(311)
            public void onExeCmdFailed(String cmd, String response) {
                sendCmdMessage(cmd, false, response);
            }

            /**
             *  获取游戏数据
             * @param data
             * @param key
             */
            @Subscribe(312)
            public void onGameData(String data, String key){
                LogTool.d("获取游戏数据:" + data + " key:" + key);
                // Sends {"key":..., "data":...} to Unity, with null values replaced by empty
                // strings so both keys are present.
                if (getGameDataCallback != -1) {
                    JSONObject json = new JSONObject();
                    json.put("key", key == null ? "" : key);
                    json.put("data", data == null ? "" : data);
                    UnityBridge.getInstance().sendMessage(getGameDataCallback, json.toJSONString());
                }

            }

            /**
             *  保存游戏数据回调
             * @param status
             * @param key
             */
            @Subscribe(313)
            public void onSaveGameDataResult(int status , String key){
                LogTool.d("保存游戏数据:" + status + " key:" + key);
                // Sends {"key":..., "result":status}, passing the SDK status number unchanged.
                if (saveGameDataCallback != -1) {
                    JSONObject json = new JSONObject();
                    json.put("key", key == null ? "" : key);
                    json.put("result", status);
                    UnityBridge.getInstance().sendMessage(saveGameDataCallback, json.toJSONString());
                }
            }

            /**
             * 游戏版本升级信息
             * @param updateInfo 升级信息
             */
            @Subscribe(315)
            public void onVersionUpdate(String updateInfo){
                LogTool.d("版本升级信息:" + updateInfo);
                if (versionUpdateCallback != -1) {
                    UnityBridge.getInstance().sendMessage(versionUpdateCallback, updateInfo == null ? "" : updateInfo);
                }
            }

            /**
             * 查询游戏订单
             * @param status 订单状态
             */
            @Subscribe(206)
            public void onGameIndent(int status ){
                LogTool.d("游戏订单" + status);
                if (queryGameIndentCallback != -1) {
                    // The order status number is sent as decimal text, for example 3 becomes "3".
                    UnityBridge.getInstance().sendMessage(queryGameIndentCallback, String.valueOf(status));
                }
            }


        };
        // Registration must come before init so that the privacy, login and ad events raised later
        // reach this receiver.
        DradeVan.getInstance().registerSdkEventReceiver(eventReceiver);


        DradeVan.getInstance().init(activity);
    }


    /**
     * Static so it can be reached without an instance; it is a no-op until initSdk has stored an
     * id.
     */
    public static void sendInitMessage(String msg) {
        if (initCallback != -1) {
            UnityBridge.getInstance().sendMessage(initCallback, msg);
        }
    }

    // 隐私政策同意状态：-1 未回调，1 同意，0 拒绝
    private int privacyAgreeStatus = -1;


    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * created this plugin, and messages from initSdk's worker thread run onInitSdk there. Codes
     * other than SDK_INIT are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_INIT:
                    onInitSdk();
                    break;
            }
        }
    };


    /**
     * The callback is stored before the init check, so even the "-2" for an uninitialised ad SDK
     * goes to the new id. Level and posId are saved only when the load is actually requested.
     */
    public void loadAd(String level, String posId, String userID, int callback) {
        loadAdCallBack = callback;//广告给Unity回调
        if (!AD_InitSuccessed) {//判断广告SDK是否初始化成功
            Log.d("norroNo-AD ", "广告SDK初始化失败1！");
            if (loadAdCallBack != -1) {
                UnityBridge.getInstance().sendMessage(loadAdCallBack, "-2");
            }
            return;
        }
        this.level = level;//保存加载参数
        this.placeId = posId;//保存加载参数
        DradeVan.getInstance().loadAd(activity, level, posId, userID);
    }

    /**
     * Same gating as loadAd, but results go to showAdCallBack through the video events.
     */
    public void showAd(String level, String posId, String userID, int callback) {
        showAdCallBack = callback;//广告给Unity回调
        if (!AD_InitSuccessed) {
            Log.d("norroNo-AD ", "广告SDK初始化失败！");
            if (showAdCallBack != -1) {
                UnityBridge.getInstance().sendMessage(showAdCallBack, "-2");
            }
            return;
        }
        this.level = level;//保存加载参数
        this.placeId = posId;//保存加载参数
        DradeVan.getInstance().showAd(activity, level, posId, userID);
    }

    public void adPeport(String eventjson){
        JSONObject jsonObject = JSON.parseObject(eventjson);
        Log.d("norroNo----adReport",eventjson);
    }

    public void gameReport(String reportJson){
        JSONObject jsonObject = JSON.parseObject(reportJson);
        Log.d("norroNo----gameReport 参数",reportJson);
        // A missing reportType becomes "custom", which matches none of the role report types
        // below.
        String reportType = jsonObject.getString("reportType") != null ? jsonObject.getString("reportType") : "custom";
        GameReportCustomData gameReportCustomData = new GameReportCustomData();
        gameReportCustomData.event_name = jsonObject.getString("event_name") != null ? jsonObject.getString("event_name") : "test";
        // Every entry of the optional ext JSON is copied into event_properties unchanged.
        gameReportCustomData.event_properties = new HashMap<>();
        String extjson = jsonObject.getString("ext");
        if (extjson != null) {
            JSONObject ext = JSON.parseObject(extjson);
            if (ext != null) {
                for (Map.Entry<String, Object> entry : ext.entrySet()) {
                    gameReportCustomData.event_properties.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // 有gameReportData时按上报类型上报角色数据，否则做自定义上报

        String gameReportDatajson = jsonObject.getString("gameReportData");
        // With gameReportData present the report goes to a role call chosen by reportType and
        // customReport is skipped. For example reportType "levelup" goes to userSet. A type other
        // than newrole, entersvr or levelup sends nothing, although both logs still run.
        if (gameReportDatajson != null) {
            JSONObject gameReportData = JSON.parseObject(gameReportDatajson);
            if (gameReportData != null) {
                // The null checks substitute the same defaults as getGameReportData. A
                // non-positive game_level still becomes 1 there, and empty strings still become
                // "0" or "unknown".
                GameReportData reportData = getGameReportData(
                        gameReportData.getString("server_id") != null ? gameReportData.getString("server_id") : "0"
                        , gameReportData.getString("server_name") != null ? gameReportData.getString("server_name") : "unknown"
                        , gameReportData.getString("role_id") != null ? gameReportData.getString("role_id") : "0"
                        , gameReportData.getString("role_name") != null ? gameReportData.getString("role_name") : "unknown"
                        , gameReportData.getInteger("game_level") != null ? gameReportData.getIntValue("game_level") : 1
                        , gameReportData.getLong("newrole_time") != null ? gameReportData.getLongValue("newrole_time") : 0
                );
                if ("newrole".equals(reportType)) {// 建角色
                    DradeVan.getInstance().createRole(reportData);
                } else if ("entersvr".equals(reportType)) { // 角色登录
                    DradeVan.getInstance().enterGameMain(reportData);
                } else if ("levelup".equals(reportType)) { // 角色升级
                    DradeVan.getInstance().userSet(reportData);
                }
                Log.d("norroNo--gameReportData", JSON.toJSONString(reportData));
            }
        } else {
            // Without role data the custom event name and properties are reported, with event_name
            // defaulting to "test".
            DradeVan.getInstance().customReport(gameReportCustomData);
        }
        Log.d("norroNo-----gameReport", JSON.toJSONString(gameReportCustomData));
    }



    public void isEmulator(int callback){
        boolean isEmulate = DradeVan.getInstance().isEmulator(activity);
        // Replies even when callback is -1, unlike the send methods above; "1" means the SDK
        // detected an emulator.
        UnityBridge.getInstance().sendMessage(callback,isEmulate ? "1" : "0");
    }


    /**
     *
     * @param callback
     * @param data {"cmd":"","body":""}
     */
    public void c2sCmd(int callback, String data) {
        // Expects {"cmd":"","body":""}; a missing or empty body is sent as "{}". Registering the
        // same cmd again replaces its earlier callback id, and entries are not removed, so later
        // replies for that cmd also use the stored id.
        JSONObject jsonObject = JSON.parseObject(data);
        String cmd = jsonObject.getString("cmd");
        String body = jsonObject.getString("body");
        cmdCallbackMap.put(cmd, callback);
        DradeVan.getInstance().exeCmd(cmd, body == null || body.isEmpty() ? "{}" : body);
    }

    private void sendCmdMessage(String cmd, boolean success, String response) {
        Integer callback = cmdCallbackMap.get(cmd);
        // Replies for commands never sent through c2sCmd, or stored with -1, are dropped. Unity
        // gets {"success":true|false,"data":response}.
        if (callback != null && callback != -1) {
            JSONObject json = new JSONObject();
            json.put("success", success);
            json.put("data", response);
            UnityBridge.getInstance().sendMessage(callback, json.toJSONString());
        }
    }


    // 定时器相关变量
    private Handler heartbeatHandler;
    /**
     * Holds the current tick runnable so stopHeartbeatTimer can remove it from heartbeatHandler's
     * queue.
     */
    private Runnable heartbeatRunnable;
    private int heartbeatTimerCallback = -1;
    /**
     * Checked inside each tick before it reposts itself, so clearing it ends the loop even if
     * removeCallbacks misses a tick that is already running.
     */
    private boolean isHeartbeatRunning = false;
    /**
     * Restarting stops the previous runnable first, so only one loop runs. The handler is created
     * on first use on the calling thread's Looper. The first tick fires after one interval, not at
     * once; with interval 1000 Unity gets the current epoch milliseconds about every second.
     */
    public void startHeartbeatTimer(long interval, int callback) {
        Log.d("norroNo----", "startHeartbeatTimer interval=" + interval + " callback=" + callback);
        this.heartbeatTimerCallback = callback;
        if (isHeartbeatRunning) {
            stopHeartbeatTimer();
        }
        if (heartbeatHandler == null) {
            heartbeatHandler = new Handler();
        }
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (heartbeatTimerCallback != -1) {
                    UnityBridge.getInstance().sendMessage(heartbeatTimerCallback, String.valueOf(System.currentTimeMillis()));
                }
                if (isHeartbeatRunning && heartbeatHandler != null) {
                    // The runnable reposts itself with the interval it captured, so
                    // setHeartbeatTimerCallback can change the receiver but not the rate.
                    heartbeatHandler.postDelayed(this, interval);
                }
            }
        };
        isHeartbeatRunning = true;
        heartbeatHandler.postDelayed(heartbeatRunnable, interval);
        Log.d("norroNo----", "心跳定时器已启动，间隔: " + interval + "ms");
    }

    public void stopHeartbeatTimer() {
        Log.d("norroNo----", "stopHeartbeatTimer");
        // The flag is cleared before the removal so that a tick already executing sees it and does
        // not post again.
        isHeartbeatRunning = false;
        if (heartbeatHandler != null && heartbeatRunnable != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            Log.d("norroNo----", "心跳定时器已停止");
        }
    }
    /**
     * Reports "1" while the loop is active and "0" after stop or before the first start.
     */
    public String getHeartbeatTimerStatus() {
        return isHeartbeatRunning ? "1" : "0";
    }
    /**
     * Redirects later ticks to another id without restarting; -1 keeps the loop running but
     * silences it.
     */
    public void setHeartbeatTimerCallback(int callback) {
        this.heartbeatTimerCallback = callback;
    }
    /**
     * Returns -1 until the privacy agree or reject event arrives, then 1 for agree or 0 for
     * reject.
     */
    public int getPrivacyAgreeStatus(){
        Log.d("norroNo----", "getPrivacyAgreeStatus=" + privacyAgreeStatus);
        return privacyAgreeStatus;
    }
}
