/*
 * Exposes one method that JavaScript can call; it finishes the Activity that was passed to the
 * constructor.
 */
package com.dradevan.sdk.ui.present;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dradevan.base.util.LogTool;

/**
 * 签约页的 JS 桥，网页中以 window.dradevan 调用
 */
public class H5JsPresent {
    private final Activity activity;

    public H5JsPresent(Activity activity) {
        this.activity = activity;
    }

    /**
     * 签约结束（成功或放弃）：关闭签约页，订单结果由页面关闭后的查询得出。
     * JS 桥方法在非主线程回调，所以切回主线程关闭。
     */
    @JavascriptInterface
    public void close() {
        LogTool.d("H5JsPresent close");
        activity.runOnUiThread(activity::finish);
    }
}
