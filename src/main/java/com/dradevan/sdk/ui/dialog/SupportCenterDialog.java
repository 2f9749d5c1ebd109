/*
 * Opens the support page from Constants.SUPPORT_URL in a full-screen dialog, with HttpUtil's
 * common parameters appended as the query string. An empty URL or a failed main page ends in
 * fail(), which goes to the caller's onFail, or to a toast when there is no callback. The close
 * icon and a cancel both go through close(), which also tells a SupportCenterCallback. File picks
 * from the page go to WebViewServicePresent, whose result must come back through the host
 * Activity's onActivityResult. Each show() makes a new instance, so both fields belong to one
 * showing.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradevan.base.Constants;
import com.dradevan.base.util.HttpUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.base.util.WebViewConfigUtil;
import com.dradevan.sdk.ui.present.WebViewServicePresent;

/**
 * 客服中心：整屏弹窗中的网页，地址为配置下发的 Constants.SUPPORT_URL（附公共参数，含登录 token）。
 * 地址为空或主页面加载失败时关闭并回调 onFail（无回调时 toast）；用户关闭时回调 SupportCenterCallback.dismiss()。
 */
public class SupportCenterDialog {

    /**
     * 只关心关闭的调用方用它；失败默认 toast 原因
     */
    public interface SupportCenterCallback extends CallBack {
        /**
         * Called when the user closes the page with the close icon or by cancelling the dialog; a
         * load failure does not call it.
         */
        void dismiss();

        @Override
        default void onFail(String msg) {
            ToastUtil.toast(msg);
        }

        @Override
        default void onSuccess(Object o) {
        }
    }

    private BaseDialog supportDialog;
    private CallBack callBack;

    public static void show(Activity activity, CallBack callBack) {
        new SupportCenterDialog().exeShow(activity, callBack);
    }

    private void exeShow(Activity activity, CallBack callBack) {
        this.callBack = callBack;
        // Checked before the dialog is built, so an empty URL shows nothing and only reports the
        // failure.
        if (Kits.Empty.check(Constants.SUPPORT_URL)) {
            fail(ResourceUtil.getString("dradevan_url_empty"));
            return;
        }
        supportDialog = new BaseDialog.Builder(activity, "ps_dialog_support_center", getClass().getName())
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> close())
                .build();
        // A cancel, such as the back key, takes the same path as the close icon, so the callback
        // hears about it too.
        supportDialog.setOnCancelListener(dialog -> close());
        supportDialog.show();
        WebView webView = supportDialog.findViewById(ResourceUtil.getId(activity, "webView"));
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed sub-resources such as images or scripts are ignored; only a failed page
                // itself closes the dialog.
                if (request.isForMainFrame()) {
                    // Closes through dismiss() rather than close(), so on failure the caller gets
                    // only onFail and never SupportCenterCallback.dismiss.
                    dismiss();
                    fail(ResourceUtil.getString("dradevan_web_load_fail"));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                return WebViewServicePresent.openFileChooser(activity, filePathCallback, params);
            }
        });
        webView.loadUrl(HttpUtil.buildUrlWithQueryParams(Constants.SUPPORT_URL, HttpUtil.getParams()));
    }

    private void dismiss() {
        // Reachable from both the error path and close(); nulling the field makes a second call do
        // nothing.
        if (supportDialog != null) {
            supportDialog.dismiss();
            supportDialog = null;
        }
    }

    private void close() {
        dismiss();
        if (callBack instanceof SupportCenterCallback) {
            ((SupportCenterCallback) callBack).dismiss();
        }
    }

    private void fail(String msg) {
        if (callBack != null) {
            callBack.onFail(msg);
        } else {
            ToastUtil.toast(msg);
        }
    }
}
