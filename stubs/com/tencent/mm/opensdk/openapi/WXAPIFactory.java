// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): WXAPIFactory and the WeChat app behind it.
// The WeChat app is absent here. The IWXAPI made here records each request the app would receive
// (lastReq); nobody answers it until a test plays the user with answer(errCode), which gives the
// Intent WeChat would hand to the game's entry activity (errCode 0 = the user confirmed).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;

public class WXAPIFactory {
    /** The last request WeChat received (test hook). */
    public static volatile BaseReq lastReq;
    /** The app id registered last (test hook). */
    public static volatile String registeredAppId;

    /**
     * The appId and checkSignature arguments are ignored here, while the SDK, when checkSignature
     * is true, checks the signature of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_errcode")) {
                    return false;
                }
                BaseResp resp = "open_business_view".equals(intent.getStringExtra("wx_command"))
                        ? new WXOpenBusinessView.Resp() : new BaseResp();
                resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra("wx_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Test hook: the user's answer to the last request, as WeChat sends it back to the game. */
    public static Intent answer(int errCode) {
        Intent intent = new Intent();
        intent.putExtra("wx_command", lastReq instanceof WXOpenBusinessView.Req ? "open_business_view" : "other");
        intent.putExtra("wx_transaction", lastReq == null ? null : lastReq.transaction);
        intent.putExtra("wx_errcode", errCode);
        return intent;
    }
}
