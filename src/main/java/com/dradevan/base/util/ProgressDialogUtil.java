/*
 * Keeps at most one progress dialog, held in a field of the shared singleton.
 */
package com.dradevan.base.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 请求中的加载框（同一时间一个），在主线程调用
 */
public class ProgressDialogUtil {
    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();
    private ProgressDialog dialog;

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        // A second show while a dialog is visible is ignored, so nested requests do not stack
        // dialogs. One close hides it for all of them.
        if (ContextUtil.isDestroy(activity) || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        // The dialog cannot be cancelled by the user, so only close removes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so the next show builds a
        // new dialog on whatever Activity it is given.
        dialog = null;
    }
}
