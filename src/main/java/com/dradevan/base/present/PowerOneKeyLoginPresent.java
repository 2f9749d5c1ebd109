/*
 * Runs one-key login as a race between the carrier token request and a timeout. Both outcomes go
 * through finish on the main thread, and the pending field ensures only the first result of the
 * latest request takes effect: a token leads to login, while a failure or timeout opens the main
 * login dialog.
 */
package com.dradevan.base.present;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ProgressDialogUtil;
import com.dradevan.sdk.ui.dialog.MainLoginDialog;
import com.dradevan.sdk.ui.present.LoginPresent;
import com.dradevan.stub.carrier.OneKeyLoginStub;

/**
 * 本机号码一键登录：显示加载，在限定时间内向运营商取号，取到则用其 token 登录，否则转登录主界面（手机号或账号登录）
 */
public class PowerOneKeyLoginPresent {

    /**
     * The timeout Runnable of the current request doubles as its identity; it is null when no
     * request is waiting.
     */
    private static Runnable pending;

    public static void showLoadingDialog(long ms) {
        ProgressDialogUtil.getInstance().show(PowerBase.mActivity);
        // A one-element array lets the lambda refer to itself, so the timeout and both token
        // callbacks pass the same object to finish.
        Runnable[] self = new Runnable[1];
        self[0] = () -> finish(self[0], null, null);
        pending = self[0];
        // Example: with ms 3000 and a token arriving after 1 s, finish runs first, clears pending
        // and removes this callback; if the token came after 3 s instead, the timeout would have
        // won and the token would be ignored.
        MainLooper.getInstance().postDelayed(self[0], ms);
        OneKeyLoginStub.getToken(Constants.PHONE_ONE_KEY_SECRET, new OneKeyLoginStub.TokenListener() {
            @Override
            public void onToken(String phone, String token) {
                // SDK callbacks are reposted to the main looper, so pending is only read and
                // written on the main thread.
                MainLooper.getInstance().post(() -> finish(self[0], phone, token));
            }

            @Override
            public void onFail(String msg) {
                LogTool.w("一键登录取号失败：" + msg);
                MainLooper.getInstance().post(() -> finish(self[0], null, null));
            }
        });
    }

    /** 只认本次请求的第一个结果（取号答复或超时） */
    private static void finish(Runnable request, String phone, String token) {
        // A result from an older request, or a second result for this one, does not match pending
        // and is dropped.
        if (pending != request) {
            return;
        }
        pending = null;
        // Removes the timeout when the token answer wins; when the timeout itself is running, this
        // removes nothing.
        MainLooper.getInstance().removeCallbacks(request);
        ProgressDialogUtil.getInstance().close();
        if (token != null) {
            LoginPresent.login(phone, "LOGIN_ONE_KEY", token);
        } else {
            new MainLoginDialog().show(PowerBase.mActivity);
        }
    }
}
