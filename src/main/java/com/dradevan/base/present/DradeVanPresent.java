/*
 * Ends sessions and reacts to push-channel events; the single instance serves as
 * PowerBase.webSocketListener. handleLogout clears local state without waiting for the server and
 * then tells the game. The listener methods, which WebSocketHelper calls on the main thread, turn
 * push codes into dialogs.
 */
package com.dradevan.base.present;

import com.dradevan.base.PowerBase;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.socket.WebSocketHelper;
import com.dradevan.base.socket.WebSocketListener;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.dialog.DialogManage;
import com.dradevan.sdk.ui.dialog.IndulgeHintDialog;
import com.dradevan.sdk.ui.dialog.KickLineDialog;
import com.dradevan.sdk.ui.present.LoginPresent;

/**
 * 会话结束（登出、踢下线）与长连接推送的处理；本类实例即 PowerBase.webSocketListener
 */
public class DradeVanPresent implements WebSocketListener {

    /** 推送（WebSocketHelper 交来的 code != 200 的消息 {"code":..,"msg":..}）：踢下线（顶替登录等），msg 为提示语 */
    public static final int PUSH_KICK = 1001;
    /** 推送：防沉迷提醒，msg 为提示语 */
    public static final int PUSH_INDULGE = 1002;

    /**
     * Single instance created at class load; getInstance always returns this one.
     */
    private static final DradeVanPresent INSTANCE = new DradeVanPresent();

    public static DradeVanPresent getInstance() {
        return INSTANCE;
    }

    /**
     * 结束当前会话并通知游戏（102），切换账号（3）时再显示登录；没有会话时返回 false
     */
    public static boolean handleLogout(int type) {
        // With no stored token there is nothing to end, so nothing is sent, cleared or posted.
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return false;
        }
        // The logout request is fire-and-forget: local cleanup below does not wait for it, and a
        // failure is only logged, without a toast.
        HttpClient.logout(new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onFail(NetError error) {
                handleFail(error, false);
            }
        });
        // Session data is cleared before the socket closes and dialogs are dismissed, so nothing
        // that runs afterwards sees the old token.
        MMKVUtils.clearSession();
        WebSocketHelper.disconnect();
        DialogManage.dismissAllDialog();
        // The game gets 102 with the logout type as its single argument.
        PowerBase.poweEventBus.post(102, type);
        // For type 3 the login UI is queued on the main looper, so it opens after the current
        // main-thread work, including the dialog dismissal above.
        if (type == 3) {
            MainLooper.getInstance().post(LoginPresent::showLogin);
        }
        return true;
    }

    @Override
    public void handleServerPush(int code, String msg) {
        LogTool.d("服务端推送 code=" + code + " msg=" + msg);
        switch (code) {
            case PUSH_KICK:
                KickLineDialog.show(msg, ResourceUtil.getString("dradevan_kick_line_title"), 0);
                break;
            case PUSH_INDULGE:
                IndulgeHintDialog.show(msg, ResourceUtil.getString("dradevan_child_msg"), true);
                break;
            // Any other push code is logged above and otherwise ignored.
            default:
                break;
        }
    }

    @Override
    public void upCallbackMessage(int code, String msg) {
        LogTool.d("长连接回执 code=" + code + " msg=" + msg);
    }

    @Override
    public void onHandshakeUnauthorized() {
        // A rejected handshake shows the same kick-line dialog as PUSH_KICK, but with the
        // unauthorized text from resources.
        KickLineDialog.show(ResourceUtil.getString("dradevan_kick_line_unauthorized"), ResourceUtil.getString("dradevan_kick_line_title"), 0);
    }
}
