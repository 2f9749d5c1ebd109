/*
 * Shows one web page named in the launch intent, with a load progress bar and a custom vertical
 * scroll indicator in place of the WebView's own scroll bars. The static starter stores the url
 * under KEY_URL, and onCreate and onNewIntent read and load it; onCreate closes the screen when no
 * url was given. The WebViewClient shows at most one load-failure toast per page start. Scroll
 * changes and finished loads both call updateScrollProgress, which resizes the indicator to the
 * scroll fraction. Back steps through WebView history before closing, and onDestroy detaches the
 * listener and destroys the WebView.
 */
package com.dradevan.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dradevan.base.Constants;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.base.util.WebViewConfigUtil;

public class AgreementWebActivity extends Activity {

    public static final String KEY_URL = "url";

    private WebView webView;
    private View scrollTrack;
    private View scrollProgress;
    /**
     * Kept in a field so onDestroy can remove the same listener instance that initView added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Cleared in onPageStarted and set when a toast is shown, so each page load produces at most
     * one failure toast.
     */
    private boolean failToastShown;

    /**
     * Minimum indicator height in dp, converted to pixels with the screen density in
     * updateScrollProgress.
     */
    private static final int PROGRESS_dp = 14;

    public static void startAgreementWebActivity(Activity context, String url) {
        Intent intent = new Intent(context, AgreementWebActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Constants.IS_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceUtil.getLayoutId(this, "ps_activity_agreement_web"));
        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL);
        }
        initView();
        // initView has already run at this point, so the views exist even when an empty or missing
        // url makes the screen finish at once.
        if (!Kits.Empty.check(url)) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL);
        }
        // webView is null once onDestroy has run, so a late intent is ignored then.
        if (!Kits.Empty.check(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        ProgressBar pb = findViewById(ResourceUtil.getId(this, "pb"));
        scrollTrack = findViewById(ResourceUtil.getId(this, "scroll_track"));
        this.scrollProgress = findViewById(ResourceUtil.getId(this, "v_scroll_progress"));
        webView = findViewById(ResourceUtil.getId(this, "webView"));
        // The native scroll bars, over-scroll glow and fading edge are all turned off because
        // scroll_track and v_scroll_progress draw the indicator instead.
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.setVerticalFadingEdgeEnabled(false);
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The check runs as a posted task on the UI thread and only logs, so its result depends on
        // the view state at that later moment.
        webView.post(() -> {
            if (webView != null) {
                LogTool.d("AgreementWebActivity hardwareAccelerated=" + webView.isHardwareAccelerated());
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                failToastShown = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A toast appears for a failed main page, or for any failed sub-resource while the
                // device is offline; a failed image or script on a connected device stays silent.
                if ((request.isForMainFrame() || !Kits.isNetConnected(getApplication())) && !failToastShown) {
                    failToastShown = true;
                    ToastUtil.toast(ResourceUtil.getString("dradevan_web_load_fail"));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding, so such pages
                // do not load.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (pb != null) {
                    pb.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
                    pb.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    // The content height can change when loading completes, so the indicator is
                    // recomputed without waiting for a scroll.
                    updateScrollProgress();
                }
            }

        });
        // This listener is registered on the view tree, so a scroll anywhere in that tree triggers
        // a recompute, not only a scroll of the WebView.
        this.scrollListener = () -> updateScrollProgress();
        webView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        View ibBack = findViewById(ResourceUtil.getId(this, "iv_back"));
        ibBack.setOnClickListener(view -> onBack());
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void updateScrollProgress() {
        // Returns early after onDestroy has cleared webView, or before layout has given the track
        // a height.
        if (webView == null || scrollTrack == null || scrollProgress == null) {
            return;
        }
        int trackHeight = scrollTrack.getHeight();
        if (trackHeight <= 0) {
            return;
        }
        // Example: a content height of 1000 at scale 2.0 gives 2000 px; with a view height of 800,
        // maxScroll is 1200, and a scrollY of 600 gives a fraction of 0.5.
        int contentHeight = (int) Math.floor(webView.getContentHeight() * webView.getScale());
        int maxScroll = contentHeight - webView.getHeight();
        float fraction = 0f;
        // When the content fits inside the view, maxScroll is 0 or less and the fraction stays 0,
        // so the bar sits at its minimum height.
        if (maxScroll > 0) {
            fraction = Math.min(1f, Math.max(0f, (float) webView.getScrollY() / (float) maxScroll));
        }
        int minPx = (int) (PROGRESS_dp * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = scrollProgress.getLayoutParams();
        // Continuing the example, a 400 px track at a fraction of 0.5 gives 200 px; at density 3
        // the floor is 42 px.
        int progressHeight = Math.max(minPx, (int) (trackHeight * fraction));
        // Skipping an unchanged height avoids a layout request on every scroll event.
        if (params.height == progressHeight) {
            return;
        }
        params.height = progressHeight;
        scrollProgress.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before destroy while the WebView's view tree observer can still
        // be reached.
        if (scrollListener != null && webView != null) {
            webView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pausing and resuming the WebView together with the activity stops and restarts its
            // page processing while the screen is hidden.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
