/*
 * Runs the account session. Login and register go through HttpClient and end in handleLogin, which
 * saves the account and closes the login dialogs. It then either shows an anti-addiction block or
 * publishes the login: saves the token, posts events 100 and 305, connects the WebSocket and
 * starts AuthNamePresent's play-time countdown. refreshUserInfo updates the saved account without
 * that flow. showLogin picks which login screen to open.
 */
package com.dradevan.sdk.ui.present;

import android.app.Activity;
import android.text.TextUtils;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.AuthBean;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.present.PowerOneKeyLoginPresent;
import com.dradevan.base.socket.WebSocketHelper;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MD5Util;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.MainLooper;
import com.dradevan.openinstall.PowerOpenInstallPresent;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.dialog.AccountFastLoginDialog;
import com.dradevan.sdk.ui.dialog.AccountLoginDialog;
import com.dradevan.sdk.ui.dialog.DialogManage;
import com.dradevan.sdk.ui.dialog.IndulgeHintDialog;
import com.dradevan.sdk.ui.dialog.MainLoginDialog;

/**
 * 登录、注册、用户信息刷新，以及无会话时的"重新登录"
 */
public class LoginPresent {

    /**
     * loginType: LOGIN_USER(secret = md5 密码) / LOGIN_PHONE(验证码) / LOGIN_DEFAULT(保存的登录 key) / LOGIN_ONE_KEY(运营商 token)
     */
    public static void login(String alias, String loginType, String secret) {
        // Without a listener, failures get BaseHttpListener's default handling.
        login(alias, loginType, secret, null);
    }

    /**
     * listener 在登录处理之后收到 onNext；被服务端拒绝时收到 onError(NetError)
     */
    public static void login(String alias, String loginType, String secret, BaseHttpListener<LoginResultBean> listener) {
        HttpClient.login(PowerBase.mActivity, alias, loginType, secret, new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean bean) {
                // handleLogin runs first, so the listener sees the account already saved and the
                // login events already posted.
                handleLogin(bean, loginType);
                if (listener != null) {
                    listener.onNext(bean);
                }
            }

            @Override
            public void onFail(NetError error) {
                // The base handling runs for every rejection, whether or not a listener was given.
                super.onFail(error);
                //保存的登录 key 已失效，删除这条记录
                if ("LOGIN_DEFAULT".equals(loginType)) {
                    // Only LOGIN_DEFAULT removes a stored alias; a rejected password or code
                    // leaves the account list as it is.
                    MMKVUtils.deleteUserInfoAlias(alias);
                }
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onError(Throwable t) {
                // With a listener, the base error handling is skipped and the listener alone
                // decides what to show.
                if (listener != null) {
                    listener.onError(t);
                } else {
                    super.onError(t);
                }
            }
        });
    }

    /**
     * 注册，密码与账号登录一样以 md5 传输；成功即登录
     */
    public static void register(String alias, String pw) {
        // pw is the plain password; it is hashed here before sending.
        HttpClient.register(PowerBase.mActivity, alias, MD5Util.md5Encode(pw), new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean bean) {
                // The registration is reported before handleLogin, and the new account is saved
                // with type LOGIN_USER.
                PowerOpenInstallPresent.getInstance().reportRegister();
                handleLogin(bean, "LOGIN_USER");
            }
        });
    }

    /**
     * 重新拉取当前用户信息并保存（保留本地的登录 key 与 token）
     */
    public static void refreshUserInfo(BaseHttpListener<LoginResultBean> listener) {
        HttpClient.userInfo(new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean bean) {
                LoginResultBean.DataBean old = MMKVUtils.getUserInfo();
                // Fields the reply leaves empty keep their saved values, so a refresh cannot erase
                // the stored key, token or login type. If either side is null nothing is saved,
                // but the listener still gets the reply.
                if (bean.data != null && old != null) {
                    if (Kits.Empty.check(bean.data.password)) bean.data.password = old.password;
                    if (Kits.Empty.check(bean.data.token)) bean.data.token = old.token;
                    if (Kits.Empty.check(bean.data.login_type)) bean.data.login_type = old.login_type;
                    MMKVUtils.saveUserInfo(bean.data);
                }
                listener.onNext(bean);
            }

            @Override
            public void onFail(NetError error) {
                // Only onFail is forwarded; onError stays with the base listener's handling.
                listener.onFail(error);
            }
        });
    }

    /**
     * 没有会话可结束时（DradeVanPresent.handleLogout 答 false）：关掉弹窗，重新显示登录
     */
    public static void handleLogout(int type) {
        LogTool.d("handleLogout 无会话，重新登录 type=" + type);
        // Dialogs close at once, and the login screen opens on a later turn of the main looper.
        DialogManage.dismissAllDialog();
        MainLooper.getInstance().post(LoginPresent::showLogin);
    }

    /**
     * 与 AccountLoginDialog.showLogin 相同的选择：已存账号、授权渠道账号登录、一键登录、登录主界面
     */
    public static void showLogin() {
        Activity activity = PowerBase.mActivity;
        // Saved accounts lead to the quick-login list only when Constants.OPEN_ACC is empty.
        if (!Kits.Empty.check(MMKVUtils.getUserInfoList()) && Kits.Empty.check(Constants.OPEN_ACC)) {
            new AccountFastLoginDialog().show(activity);
        } else if ("license".equals(Constants.CHANNEL_TYPE)) {
            new AccountLoginDialog().show(activity);
        } else if (!Kits.Empty.check(Constants.PHONE_ONE_KEY_SECRET)) {
            PowerOneKeyLoginPresent.showLoadingDialog(5000);
        } else {
            new MainLoginDialog().show(activity);
        }
    }

    private static void handleLogin(LoginResultBean bean, String loginType) {
        LoginResultBean.DataBean data = bean.data;
        if (data == null) {
            LogTool.e("登录答复没有用户数据");
            return;
        }
        //账号列表按登录方式显示图标：用保存的 key 再登录时沿用原方式，一键登录记为 LOGIN_ONEKEY
        data.login_type = "LOGIN_ONE_KEY".equals(loginType) ? "LOGIN_ONEKEY" : loginType;
        if ("LOGIN_DEFAULT".equals(loginType)) {
            // If several saved entries share the alias, the last one's type wins.
            for (LoginResultBean.DataBean saved : MMKVUtils.getUserInfoList()) {
                if (TextUtils.equals(saved.alias, data.alias)) {
                    data.login_type = saved.login_type;
                }
            }
        }
        //记录账号（含 err_code，供防沉迷弹窗确认后重新验证）
        MMKVUtils.saveUserInfo(data);
        // The login dialogs close before the 351/352 checks, so a blocked minor sees the hint
        // dialog instead of the login form.
        DialogManage.closeLoginDialog();
        // For 351 and 352 the method stops here: no token is saved, no event is posted and no
        // socket connects, so this login is never published.
        if (data.err_code == 351) {
            IndulgeHintDialog.show(IndulgeHintDialog.CHILD_LIMIT_TIME_MSG, data.err_msg, true);
            return;
        }
        if (data.err_code == 352) {
            IndulgeHintDialog.show(IndulgeHintDialog.CHILD_AGE_LIMIT_MSG, data.err_msg, true);
            return;
        }
        // Saved before handleGovMinor below, which reads MMKVUtils.getToken to tie its countdown
        // to this login.
        MMKVUtils.saveToken(data.token);
        PowerBase.poweEventBus.post(100, data);
        AuthBean authBean = new AuthBean();
        authBean.is_adult = data.is_adult;
        authBean.sex = data.sex;
        authBean.age = data.age;
        authBean.birth_date = data.birth_date;
        PowerBase.poweEventBus.post(305, authBean);
        WebSocketHelper.connect();
        AuthNamePresent.handleGovMinor(data.is_adult, data.left_play_time, IndulgeHintDialog.CHILD_OFFLINE_MSG, true);
    }
}
