/*
 * Builds a 340 dp dialog that offers phone or account login; each choice dismisses it and opens
 * the matching login dialog on the same activity.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;

import com.dradevan.base.util.ResourceUtil;

/**
 * 登录方式选择：手机号登录或账号登录。选择后本弹窗关闭但留在弹窗栈底，
 * 所选登录弹窗的返回键经 DialogManage.showPreviousDialog() 重新显示它。
 */
public class MainLoginDialog {
    private BaseDialog mainLoginDialog;

    public void show(Activity activity) {
        mainLoginDialog = new BaseDialog.Builder(activity, "ps_dialog_main_login", getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_phone_login"), v -> {
                    // Dismissed before the next dialog is built, so only one login dialog is
                    // showing at a time.
                    mainLoginDialog.dismiss();
                    new PhoneLoginDialog().show(activity);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_account_login"), v -> {
                    mainLoginDialog.dismiss();
                    new AccountLoginDialog().show(activity);
                })
                .build();
        mainLoginDialog.show();
        // Added after show(); because each choice only dismisses it, the same object stays on the
        // stack to be shown again later.
        DialogManage.addDialogToStack(mainLoginDialog);
        // 登录为必经流程，返回键不关闭
        mainLoginDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }
}
