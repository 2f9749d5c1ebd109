/*
 * Shows a 340 dp list of agreement entries. The back icon closes it, and each row opens
 * AgreementDialog at its type: children's privacy, user agreement, privacy or third-party sharing.
 * show only delegates to showUI.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;

import com.dradevan.base.util.ResourceUtil;

/**
 * 协议列表弹窗
 */
public class ProtocolDialog {
    private BaseDialog protocolDialog;
    public void showUI(Activity activity) {
        // Any dialog this instance already holds is closed first, so repeated calls on one
        // instance leave only the newest open.
        dismiss();
        protocolDialog = new BaseDialog.Builder(activity, "ps_protocal_dialog", this.getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> {
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_child_privacy_agreement"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.CHILDREN);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_user_agreement"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.USER_AGREEMENT);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_privacy_agreement"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.PRIVACY);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_child_three_share"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.THREE_SHARE);
                })
                .build();
        protocolDialog.show();
    }

    /**
     * Does nothing when no dialog has been built yet.
     */
    private void dismiss() {
        if (protocolDialog != null) {
            protocolDialog.dismiss();
        }
    }

    public void show(Activity gameActivity) {
        showUI(gameActivity);
    }
}
