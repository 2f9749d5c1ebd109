/*
 * Shows a one-off notice with a title, body text and hint, closed by its confirm button; the three
 * texts are filled in after show() on the dialog that was just shown.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.dradevan.base.util.ResourceUtil;

/**
 * 设置成功提示（如绑定手机号成功）：标题、内容、提示语，一个确定按钮
 */
public class SetSuccessDialog {
    /**
     * Kept in a field so the confirm lambda, created before build() returns, can reach the built
     * dialog when it is clicked.
     */
    private BaseDialog setSuccessDialog;

    public void show(Activity activity, String title, String content, String hint) {
        setSuccessDialog = new BaseDialog.Builder(activity, "ps_dialog_set_success", getClass().getName())
                .widthDp(300)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> setSuccessDialog.dismiss())
                .build();
        setSuccessDialog.show();
        ((TextView) setSuccessDialog.findViewById(ResourceUtil.getId(activity, "tv_title"))).setText(title);
        ((TextView) setSuccessDialog.findViewById(ResourceUtil.getId(activity, "tv_content"))).setText(content);
        ((TextView) setSuccessDialog.findViewById(ResourceUtil.getId(activity, "tv_hint"))).setText(hint);
    }
}
