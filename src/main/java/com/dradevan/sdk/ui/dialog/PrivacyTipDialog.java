/*
 * Shows the agreement confirmation prompt over PowerBase.mActivity. Rejecting only reports and
 * closes. Agreeing persists the agreement and posts event 704 with the caller's callback and tag,
 * which PhoneLoginDialog's receiver uses to resume login or code sending. Each static show call
 * uses a fresh instance.
 */
package com.dradevan.sdk.ui.dialog;

import android.view.KeyEvent;

import com.dradevan.base.PowerBase;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.DeviceUtil;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;

import java.util.HashMap;

/**
 * 协议弹窗，取消登录不走回调
 */
public class PrivacyTipDialog {
    private BaseDialog TipDialog;
    public void exeShow(String callback, String tag) {
        // Closes any prompt this instance already holds before building a new one.
        dismiss();
        TipDialog = new BaseDialog.Builder(PowerBase.mActivity, "ps_dialog_privacy_tip_dialog", this.getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(PowerBase.mActivity, "tv_reject"), view -> {
                    reportEvent("app_agreement_confirm_reject");
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(PowerBase.mActivity, "tv_agree"), view -> {
                    reportEvent("app_agreement_confirm_agree");
                    // Stored before posting so that receivers which reread the agreement in their
                    // 704 handler see it as accepted.
                    MMKVUtils.setCheckAgreeAgreement(true);
                    PowerBase.poweEventBus.post(704, callback, tag);
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(PowerBase.mActivity, "user"), view -> {
                    AgreementDialog.show(PowerBase.mActivity, AgreementDialog.Type.USER_AGREEMENT);
                })
                .addViewOnclick(ResourceUtil.getId(PowerBase.mActivity, "privacy"), view -> {
                    AgreementDialog.show(PowerBase.mActivity, AgreementDialog.Type.PRIVACY);
                })
                .build();
        TipDialog.show();

        reportEvent("app_agreement_confirm");
        // Consumes the back key, so only the reject and agree buttons close the prompt.
        TipDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
    }

    private void dismiss() {
        if (TipDialog != null) {
            TipDialog.dismiss();
        }
    }

    public static void show(String callback, String tag) {
        new PrivacyTipDialog().exeShow(callback, tag);
    }

    private void reportEvent(String eventId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mac", DeviceUtil.getMac());
        PowerReportPresent.reportToSdk(hashMap, eventId);
    }
}
