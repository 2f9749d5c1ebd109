/*
 * Shows the account registration form. It validates the alias and password with Kits, requires the
 * agreement box, and hands the values to LoginPresent.register. showUI first closes anything this
 * instance already shows, then builds and shows the new dialog and optionally closes a dialog the
 * caller passed in. It then binds views and registers an event receiver. A privacy tip opened with
 * tag reg is answered by event 704, which re-reads stored consent and retries register. The
 * receiver is removed by both the dismiss listener and dismiss; eventUnregister nulls it, so the
 * second removal is skipped.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.ClickUtils;
import com.dradevan.base.util.DeviceUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.ui.present.LoginPresent;

import java.util.HashMap;

public class AccountRegisterDialog {
    /**
     * 注册弹窗
     */
    private BaseDialog accountRegisterDialog;
    private EditText etAccount;
    private EditText etPW;
    private boolean isShow;
    private final HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
    private final TransformationMethod hintMethod = PasswordTransformationMethod.getInstance();
    private ImageView ivSelect;

    /**
     * Static and separate from the login form's flag; showUI reseeds it from stored consent, so
     * the agree event is reported at most once per showUI.
     */
    private static boolean isReport;

    private void clickReport(String eventAction) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mac", DeviceUtil.getMac());
        PowerReportPresent.reportToSdk(hashMap, eventAction);
    }

    /**
     * Kits.checkAccountAlias and Kits.checkPW decide validity, and a false result returns here
     * without any further action. Unlike the login form, the password is passed on as typed.
     */
    private void register() {
        String alias = etAccount.getText().toString();
        String pw = etPW.getText().toString();
        if (!Kits.checkAccountAlias(alias)) {
            return;
        }
        if (!Kits.checkPW(pw)) {
            return;
        }
        clickReport("app_login_account_confirm");
        LoginPresent.register(alias, pw);
    }

    /**
     * Convenience overloads: a null dialog means no caller dialog is closed, and an empty account
     * means no prefill.
     */
    public void show(Activity activity) {
        showUI(activity, null, "");
    }

    public void show(Activity activity, Dialog dialog) {
        showUI(activity, dialog, "");
    }

    public void show(Activity activity, Dialog dialog, String account) {
        showUI(activity, dialog, account);
    }

    public void showUI(Activity activity, Dialog dialog, String account) {
        // Closes and unregisters anything this instance showed before, so two calls to showUI
        // leave one dialog and one receiver.
        dismiss();
        accountRegisterDialog = new BaseDialog.Builder(activity, "ps_dialog_account_register", getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_go_login"), v -> {
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_show"), v -> {
                    isShow = !isShow;
                    etPW.setTransformationMethod(isShow ? showMethod : hintMethod);
                    etPW.setSelection(etPW.getText().length());
                    ivShow.setImageResource(ResourceUtil.getDrawableId(activity, isShow ? "ps_icon_pw_show" : "ps_icon_pw_hint"));
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), v -> {
                    // Consent is checked before the fast-click guard, so an unticked box shows the
                    // tip even on quick repeat taps.
                    if (ivSelect != null && !ivSelect.isSelected()) {
                        PrivacyTipDialog.show("", "reg");
                        return;
                    }
                    if (ClickUtils.isFastClick(v)) {
                        LogTool.e("登录防爆点击");
                        return;
                    }
                    register();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> AgreementDialog.show(activity, AgreementDialog.Type.USER_AGREEMENT))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.show(activity, AgreementDialog.Type.PRIVACY))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> AgreementDialog.show(activity, AgreementDialog.Type.CHILDREN))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> {
                    if (ivSelect != null) {
                        ivSelect.setSelected(!ivSelect.isSelected());
                        MMKVUtils.setCheckAgreeAgreement(ivSelect.isSelected());
                    }
                    if (!isReport) {
                        isReport = true;
                        clickReport("app_click_agree_agreement_privacy");
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_login"), v -> new AccountLoginDialog().show(activity))
                .build();
        accountRegisterDialog.show();
        // The caller's dialog is closed only after the register dialog is already visible.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The account is prefilled both on show and directly below, because this listener is
        // attached after show() has run.
        accountRegisterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!Kits.Empty.check(account)) {
                    etAccount.setText(account);
                }
            }
        });
        isReport = MMKVUtils.isCheckAgreeAgreemen();
        ivSelect = accountRegisterDialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        etAccount = accountRegisterDialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        etPW = accountRegisterDialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        ivShow = accountRegisterDialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        // The box starts from stored consent, so a choice made in the login form carries over.
        ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());
        etPW.setTransformationMethod(hintMethod);
        if (!Kits.Empty.check(account)) {
            etAccount.setText(account);
        }
        accountRegisterDialog.setOnDismissListener(d -> eventUnregister());
        eventReceiver = new EventReceiver() {
            @Subscribe(704)
            public void onPrivacyAgree(String callback, String tag) {
                // Only the reg tag triggers registration; the account tag belongs to the login
                // form.
                if (tag.equals("reg")) {
                    ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());
                    register();
                }
            }
        };
        PowerBase.poweEventBus.register(eventReceiver);
    }

    private ImageView ivShow;

    /**
     * Unregisters directly as well as through the dismiss listener; the null check in
     * eventUnregister makes the second call a no-op.
     */
    private void dismiss() {
        if (accountRegisterDialog != null) {
            accountRegisterDialog.dismiss();
        }
        eventUnregister();
    }

    private EventReceiver eventReceiver;

    private void eventUnregister() {
        if (eventReceiver != null) {
            PowerBase.unregisterSdkEventReceiver(eventReceiver);
            eventReceiver = null;
        }
    }
}
