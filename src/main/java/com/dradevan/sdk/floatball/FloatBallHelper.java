/*
 * Keeps one floating ball dialog pinned to the top-left of the current activity and, on tap, a
 * full-screen user-center web page. Both dialogs are built on PowerBase.mActivity as it is at call
 * time: show() rebuilds the ball whenever that activity has changed, while showPage() always
 * builds a fresh user-center dialog. The webView field is set while the user center is open and
 * cleared when it is dismissed, which is what lets webViewReLoad() refresh the page from
 * elsewhere. All this state lives on one shared instance.
 */
package com.dradevan.sdk.floatball;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.util.ContextUtil;
import com.dradevan.base.util.HttpUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.base.util.WebViewConfigUtil;
import com.dradevan.sdk.ui.dialog.BaseDialog;
import com.dradevan.sdk.ui.present.WebViewServicePresent;

import java.util.HashMap;

/**
 * 悬浮球：左上角的小弹窗，以本类类名登记在 DialogManage（重复登记会被丢弃，showAllDialog 总会重新显示它）。
 * 点击打开用户中心网页：Constants.USER_CENTER_URL?token=登录 token&amp;page=页面。
 */
public class FloatBallHelper {
    /**
     * Single shared instance, so show, hide, showPage and webViewReLoad from anywhere act on the
     * same dialogs.
     */
    private static final FloatBallHelper INSTANCE = new FloatBallHelper();

    private BaseDialog ballDialog;
    private BaseDialog userCenterDialog;
    /**
     * Web view inside the open user-center dialog; null when none is showing.
     */
    private WebView webView;

    public static FloatBallHelper get() {
        return INSTANCE;
    }

    public void show() {
        Activity activity = PowerBase.mActivity;
        // A destroyed or finishing activity stops here, so no dialog is attached to a dead window.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // 换了 Activity 就重建，否则复用已建好的悬浮球
        if (ballDialog == null || ballDialog.getOwnerActivity() != activity) {
            // The ball tied to the old activity is dismissed before the field is replaced, so it
            // is not left behind on that window.
            hide();
            // Tapping the ball opens the user-center home page, because an empty type is sent as
            // page=.
            ballDialog = new BaseDialog.Builder(activity, "ps_dialog_float_ball", FloatBallHelper.class.getName())
                    .gravity(Gravity.START | Gravity.TOP)
                    .dim(0f)
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_ball"), v -> showPage(""))
                    .build();
            // 悬浮球外的触摸交给游戏
            ballDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // The back key cannot dismiss the ball; only hide() removes it.
            ballDialog.setCancelable(false);
        }
        // For a ball already built on the same activity this just shows it again.
        ballDialog.show();
    }

    /**
     * Dismisses but keeps the dialog object, so a later show() on the same activity reuses it.
     */
    public void hide() {
        if (ballDialog != null) {
            ballDialog.dismiss();
        }
    }

    /**
     * 打开用户中心的某一页，type 为空时打开首页
     */
    public void showPage(String type) {
        Activity activity = PowerBase.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // An empty user-center URL ends here with a toast and no dialog.
        if (Kits.Empty.check(Constants.USER_CENTER_URL)) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_url_empty"));
            return;
        }
        // Any user center already open is dismissed first, so at most one is showing.
        if (userCenterDialog != null) {
            userCenterDialog.dismiss();
        }
        // The tag differs from the ball's, so DialogManage tells the two dialogs apart.
        userCenterDialog = new BaseDialog.Builder(activity, "ps_dialog_user_center", FloatBallHelper.class.getName() + "$UserCenter")
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> userCenterDialog.dismiss())
                .build();
        // Clearing webView on dismiss makes webViewReLoad do nothing once the page is closed.
        userCenterDialog.setOnDismissListener(dialog -> webView = null);
        userCenterDialog.show();
        // Looked up after show() and used without a null check, so the ps_dialog_user_center
        // layout must hold a view with id webView.
        webView = userCenterDialog.findViewById(ResourceUtil.getId(activity, "webView"));
        WebViewConfigUtil.setWebViewConfig(webView);
        // File inputs in the page go to WebViewServicePresent, whose boolean answer tells WebView
        // whether it took over the callback.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return WebViewServicePresent.openFileChooser(activity, callback, params);
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        // A null type is sent as an empty page, the same as a tap on the ball.
        params.put("page", type == null ? "" : type);
        // The current login token is read on every open and sent in the query string with the
        // page.
        webView.loadUrl(HttpUtil.buildUrlWithQueryParams(Constants.USER_CENTER_URL, params));
    }

    /**
     * 用户资料变化后（如绑定手机号）刷新打开着的用户中心
     */
    public void webViewReLoad() {
        // Does nothing when no user center is open.
        if (webView != null) {
            webView.reload();
        }
    }
}
