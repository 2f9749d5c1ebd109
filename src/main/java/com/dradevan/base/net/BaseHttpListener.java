/*
 * Default handling for request results that subclasses override piecemeal: onError logs and
 * converts the throwable, onFail logs and shows a toast, and handleFail holds the shared logic
 * with an opt-out for the toast.
 */
package com.dradevan.base.net;

import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.ToastUtil;

/**
 * 请求结果回调（主线程）。子类按需覆写，可调 super 得到默认处理：
 * onError 转成 NetError 交给 onFail，onFail 默认 toast 服务端的 msg。
 */
public class BaseHttpListener<T> {

    public void onNext(T t) {
    }

    /**
     * Any throwable becomes code NET_ERROR with a fixed user-facing message, so failure handlers
     * only ever see a NetError.
     */
    public void onError(Throwable t) {
        LogTool.e("请求异常", t);
        onFail(new NetError("网络异常，请稍后重试", NetError.NET_ERROR));
    }

    public void onFail(NetError error) {
        handleFail(error, true);
    }

    /**
     * With toast false only the log line is written, which handleLogout uses to fail quietly; an
     * empty message is never shown as a toast.
     */
    public void handleFail(NetError error, boolean toast) {
        LogTool.w("请求失败 code=" + error.getCode() + " msg=" + error.getMessage());
        if (toast && !Kits.Empty.check(error.getMessage())) {
            ToastUtil.toast(error.getMessage());
        }
    }
}
