/*
 * Hosts a payment-contract web page, loads the url from the intent and exposes H5JsPresent to page
 * scripts. parseIntent reads the url and a PayData object stored as JSON by the static starter.
 * onCreate parses the intent, builds the views and then loads the url, while onNewIntent only
 * parses again and does not reload. The toolbar offers back through history, close and reload, and
 * page titles fill the title text. The screen finishes when resumed after being stopped; on
 * destroy, a PayData with an SDK order number is passed to
 * QueryPayIndentPresent.querySubscriptIndent.
 */
package com.dradevan.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.bean.PayData;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.WebViewConfigPayUtil;
import com.dradevan.base.util.fastjson.FastJsonUtils;
import com.dradevan.sdk.ui.present.H5JsPresent;
import com.dradevan.sdk.ui.present.QueryPayIndentPresent;
import com.dradevan.sdk.ui.present.WebViewServicePresent;

public class ContractWebActivity extends Activity {

    public static final String KEY_URL = "url";
    public static final String KEY_DATA = "data";

    private WebView webView;
    private String url;
    private PayData payData;

    /**
     * Set in onStop and never cleared, so after any stop the next onResume closes the screen.
     */
    private boolean isDismiss;

    private Animation refreshAnim;
    private TextView titleText;

    public static void startContractWebActivity(Activity context, String url, PayData payData) {
        Intent intent = new Intent(context, ContractWebActivity.class);
        intent.putExtra(KEY_URL, url);
        // PayData travels through the intent as a JSON string, and parseIntent turns it back into
        // an object.
        intent.putExtra(KEY_DATA, FastJsonUtils.toJson(payData));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Constants.IS_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceUtil.getLayoutId(this, "ps_activity_web_pay"));
        parseIntent(getIntent());
        initView();
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass has filled it means no view or WebView state is
        // handed back if the system recreates the activity.
        outState.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            // The url is overwritten even when the extra is absent, while payData changes only
            // when a non-empty data string arrives, so an earlier order survives.
            url = intent.getStringExtra(KEY_URL);
            String dataStr = intent.getStringExtra(KEY_DATA);
            if (!Kits.Empty.check(dataStr)) {
                payData = FastJsonUtils.toObj(dataStr, PayData.class);
            }
        }
    }

    private void initData() {
        // With an empty url nothing loads and the screen stays open on a blank WebView.
        if (!TextUtils.isEmpty(url)) {
            LogTool.d("加载签约url：" + url);
            webView.loadUrl(url);
        }
    }

    private void initView() {
        ProgressBar pb = findViewById(ResourceUtil.getId(this, "pb"));
        webView = findViewById(ResourceUtil.getId(this, "webView"));
        // WebView settings come from WebViewConfigPayUtil.
        WebViewConfigPayUtil.setWebViewConfig(webView);
        // Page scripts reach H5JsPresent under the name "dradevan".
        webView.addJavascriptInterface(new H5JsPresent(this), "dradevan");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (pb != null) {
                    pb.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!Kits.Empty.check(title)) {
                    // titleText is assigned at the end of initView, before initData loads the url,
                    // so it is set by the time titles arrive.
                    titleText.setText(title);
                }
            }
        });
        View ibReturn = findViewById(ResourceUtil.getId(this, "return_view"));
        // Return steps back through page history before finishing, while close finishes at once.
        ibReturn.setOnClickListener(view -> onBack());
        View ibClose = findViewById(ResourceUtil.getId(this, "close_view"));
        ibClose.setOnClickListener(view -> finish());
        ImageView ibRefresh = findViewById(ResourceUtil.getId(this, "refresh_view"));
        ibRefresh.setOnClickListener(view -> {
            // The refresh animation is loaded lazily on the first click and reused for later
            // clicks.
            ibRefresh.post(() -> {
                if (refreshAnim == null) {
                    refreshAnim = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "aw_anim_refresh"));
                }
                ibRefresh.startAnimation(refreshAnim);
            });
            if (webView != null) {
                webView.reload();
            }
        });
        this.titleText = findViewById(ResourceUtil.getId(this, "title_text"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to WebViewServicePresent's static handler.
        WebViewServicePresent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isDismiss = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDismiss) {
            // This closes the screen, for example, when the user goes to another app and then
            // comes back.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTool.d("ContractWebActivity onDestroy");
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        // This runs on every destroy, whether from back, close or the onResume finish, and only
        // after the WebView has been torn down.
        if (payData != null && !Kits.Empty.check(payData.getSdkOrderNum())) {
            QueryPayIndentPresent.querySubscriptIndent(payData);
        }
    }
}
