/*
 * Hides both system bars on a dialog's own window using the View system UI flags.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * 弹窗窗口的沉浸式处理
 */
public class SystemBarUtil {

    /**
     * 隐藏弹窗窗口上的导航栏和状态栏（粘性沉浸式，从边缘滑动可临时呼出）
     */
    public static void hideBottomUIMenu(Dialog dialog) {
        // A null dialog, or one without a window, is skipped silently.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        // The LAYOUT_ flags lay the content out as if the bars were absent, so it does not shift
        // when a swipe shows the bars briefly.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
