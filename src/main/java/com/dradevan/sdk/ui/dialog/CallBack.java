/*
 * Two-outcome dialog result callback; the receiver must cast the untyped result passed to
 * onSuccess.
 */
package com.dradevan.sdk.ui.dialog;

/**
 * 弹窗结果回调：失败给出原因，成功给出结果对象
 */
public interface CallBack {
    void onFail(String msg);

    void onSuccess(Object o);
}
