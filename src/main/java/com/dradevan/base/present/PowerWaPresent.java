/*
 * Wraps the WeChat OpenSDK for merchant-transfer confirmation, sharing and mini-program launch.
 * Every request goes through send, which registers the app lazily with wx_app_id from the settings
 * file if needed and stamps a transaction. WeChat's replies come back through handleIntent into
 * HANDLER, which only turns transfer replies into game events 711 or 712.
 */
package com.dradevan.base.present;

import android.app.Activity;
import android.content.Intent;

import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.ShareInfoBean;
import com.dradevan.base.util.AssetsUtil;
import com.dradevan.base.util.LogTool;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信：红包收款确认、分享、拉起小程序。收款结果：711 已确认（extMsg），712 未确认（错误码）。
 */
public class PowerWaPresent {
    private static final String TAG = "PowerWaPresent";
    /**
     * Set by registerWeChatAppId; null until the first registration.
     */
    private static IWXAPI api;

    private static final IWXAPIEventHandler HANDLER = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            LogTool.d(TAG, "微信回调 " + resp.getClass().getSimpleName() + " errCode=" + resp.errCode);
            // Only merchant-transfer replies produce events; share and mini-program replies are
            // just logged.
            if (resp instanceof WXOpenBusinessView.Resp) {
                String extMsg = ((WXOpenBusinessView.Resp) resp).extMsg;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // A null extMsg is sent as an empty string, so the receiver always gets one
                    // String argument.
                    PowerBase.getPoweEventBus().post(711, extMsg == null ? "" : extMsg);
                } else {
                    // The WeChat error code is sent as a decimal string, the same form
                    // userCollection uses for ERR_COMM.
                    PowerBase.getPoweEventBus().post(712, String.valueOf(resp.errCode));
                }
            }
        }
    };

    public static void registerWeChatAppId(Activity activity, String appId) {
        // The third argument turns on the OpenSDK signature check; a later call replaces any
        // earlier api.
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
    }

    /**
     * 拉起微信确认收款（商家转账），query 为 mchId、appId、package；微信的答复经 handleIntent 回来。
     */
    public static void userCollection(String query) {
        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        req.businessType = "requestMerchantTransfer";
        req.query = query;
        // If the request cannot be sent, the game gets the same 712 event it would get for a
        // refused reply.
        if (!send(PowerBase.mActivity, req)) {
            PowerBase.getPoweEventBus().post(712, String.valueOf(BaseResp.ErrCode.ERR_COMM));
        }
    }

    /**
     * 微信回到游戏时，宿主的 wxapi.WXEntryActivity 把收到的 Intent 交给这里。
     */
    public static boolean handleIntent(Intent intent) {
        // Returns false without touching the intent when nothing has been registered yet.
        return api != null && api.handleIntent(intent, HANDLER);
    }

    public static boolean shareText(Activity activity, ShareInfoBean info) {
        // The text is also used as the description.
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(info.msg));
        message.description = info.msg;
        return share(activity, message, info.share_scope);
    }

    /**
     * 有文件时分享文件，否则分享链接；有缩略图时带上。
     */
    public static boolean shareUrl(Activity activity, ShareInfoBean info) {
        // A file takes precedence over url, so with both set only the file is shared; msg becomes
        // the description and title the title.
        WXMediaMessage message = new WXMediaMessage(info.file != null
                ? new WXFileObject(info.file.getAbsolutePath()) : new WXWebpageObject(info.url));
        message.title = info.title;
        message.description = info.msg;
        if (info.thum != null) {
            message.setThumbImage(info.thum);
        }
        return share(activity, message, info.share_scope);
    }

    public static boolean startMiniProgram(String userName, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = type;
        // PowerBase.mActivity serves only as the context for lazy registration.
        return send(PowerBase.mActivity, req);
    }

    /**
     * share_scope：0 会话，1 朋友圈，2 收藏（与微信的 scene 取值相同）。
     */
    private static boolean share(Activity activity, WXMediaMessage message, int scope) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // share_scope is used as WeChat's scene without translation.
        req.scene = scope;
        return send(activity, req);
    }

    /**
     * 尚未注册时用设置文件的 wx_app_id 注册。
     */
    private static boolean send(Activity activity, BaseReq req) {
        // Registration happens at most once here; after that, the existing api is reused even if
        // wx_app_id changes.
        if (api == null) {
            registerWeChatAppId(activity, AssetsUtil.getValue(activity, "wx_app_id"));
        }
        // Each request gets the current millisecond time as its transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        boolean sent = api.sendReq(req);
        LogTool.d(TAG, "发往微信 " + req.getClass().getName() + " sent=" + sent);
        return sent;
    }
}
