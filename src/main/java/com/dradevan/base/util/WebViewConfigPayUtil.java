/*
 * Sets up a payment WebView. It applies the shared settings, then installs a client that keeps web
 * pages in the view and hands every other scheme to the system.
 */
package com.dradevan.base.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 支付网页的 WebView 设置：同 WebViewConfigUtil，另把非 http(s) 地址（支付宝、微信等）交给系统打开
 */
public class WebViewConfigPayUtil {

    public static void setWebViewConfig(WebView webView) {
        // The shared settings install a plain WebViewClient, which the client below then replaces.
        // Reversing these two steps would lose the scheme routing.
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Returning false lets the WebView load http and https addresses itself.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // When no app can open the address, the failure is only logged and the page
                    // stays where it is.
                    LogTool.e("未安装可打开该地址的应用：" + uri, e);
                }
                // Returns true in both outcomes, so the WebView never tries to load a non-http
                // address itself.
                return true;
            }
        });
    }
}
