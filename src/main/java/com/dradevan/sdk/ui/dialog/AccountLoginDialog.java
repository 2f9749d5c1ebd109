/*
 * Shows the account-and-password login form and sends its input to LoginPresent once both fields
 * are filled and the agreement box is ticked. showUI builds the dialog with all click handlers and
 * shows it. It then looks up the views those handlers use and switches visible parts by channel.
 * When the box is unticked, a privacy tip is opened with tag account; a later 704 event carrying
 * that tag re-reads stored consent and retries accountLogin. The event receiver lives only as long
 * as the dialog, since dismissing it unregisters the receiver. Closing the support center calls
 * showLogin, which picks the next login screen.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.present.PowerOneKeyLoginPresent;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.ClickUtils;
import com.dradevan.base.util.DeviceUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MD5Util;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.ui.present.LoginPresent;

import java.util.HashMap;

public class AccountLoginDialog {
    /**
     * 登录弹窗
     */
    private BaseDialog accountLoginDialog;
    private EditText etAccount;
    private EditText etPW;
    /**
     * Whether the password is shown in plain text; it starts false, which matches hintMethod being
     * applied in showUI.
     */
    private boolean isShow;
    /**
     * Shared singleton transformation methods that the eye icon swaps on the password field.
     */
    private final HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
    private final TransformationMethod hintMethod = PasswordTransformationMethod.getInstance();
    private ImageView ivSelect;
    private EventReceiver eventReceiver;

    /**
     * Checks in order: empty account, empty password, unticked agreement; the first failure stops
     * the login. The password is passed through MD5Util.md5Encode, and the login type is
     * LOGIN_USER.
     */
    private void accountLogin() {
        String alias = etAccount.getText().toString();
        String pw = etPW.getText().toString();
        if (Kits.Empty.check(alias)) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_please_input_account_phone"));
            return;
        }
        if (Kits.Empty.check(pw)) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_hint_input_pw"));
            return;
        }
        // Without an agreement box the consent check is skipped. When the box is unticked, the tip
        // is opened with tag account, which the 704 handler matches.
        if (ivSelect != null) {
            if (!ivSelect.isSelected()) {
                PrivacyTipDialog.show("", "account");
                return;
            }
        }
        clickReport("app_login_account_confirm");
        LoginPresent.login(alias,"LOGIN_USER", MD5Util.md5Encode(pw));
    }

    /**
     * Static, so it is shared by every instance. showUI reseeds it from stored consent, and the
     * first agreement tap sets it, so the agree event is reported at most once per showUI.
     */
    private static boolean isReport;

    /**
     * Every report from this dialog carries the device MAC under the key mac.
     */
    private void clickReport(String eventAction) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mac", DeviceUtil.getMac());
        PowerReportPresent.reportToSdk(hashMap, eventAction);
    }

    /**
     * Opens with an empty account; showUI treats an empty account as no prefill.
     */
    public void show(Activity activity) {
        showUI(activity, "");
    }

    public void show(Activity activity, String account) {
        showUI(activity, account);
    }

    public void showUI(Activity activity, String account) {
        accountLoginDialog = new BaseDialog.Builder(activity, "ps_dialog_account_login", getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), v -> {
                    clickReport("app_login_account_return");
                    // Asks DialogManage for the previous dialog before closing this one.
                    DialogManage.showPreviousDialog();
                    dismiss();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), v -> new AccountRegisterDialog().show(activity))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_show"), v -> {
                    isShow = !isShow;
                    etPW.setTransformationMethod(isShow ? showMethod : hintMethod);
                    // Puts the caret after the last character once the transformation method has
                    // been swapped.
                    etPW.setSelection(etPW.getText().length());
                    ivShow.setImageResource(ResourceUtil.getDrawableId(activity, isShow ? "ps_icon_pw_show" : "ps_icon_pw_hint"));
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_login"), v -> {
                    // Drops rapid repeat taps so that one tap sends one login request.
                    if (ClickUtils.isFastClick(v)) {
                        LogTool.e("登录防爆点击");
                        return;
                    }
                    accountLogin();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_forget_account"), v -> {
                    clickReport("app_login_account_cs");
                    // When the support center closes, showLogin decides which login screen comes
                    // next.
                    SupportCenterDialog.show(activity, new SupportCenterDialog.SupportCenterCallback() {
                        @Override
                        public void dismiss() {
                            showLogin();
                        }
                    });
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> AgreementDialog.show(activity, AgreementDialog.Type.USER_AGREEMENT))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.show(activity, AgreementDialog.Type.PRIVACY))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> AgreementDialog.show(activity, AgreementDialog.Type.CHILDREN))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> {
                    if (ivSelect != null) {
                        ivSelect.setSelected(!ivSelect.isSelected());
                        // Saves the new consent at once, so the other dialogs that read MMKVUtils
                        // see the same choice.
                        MMKVUtils.setCheckAgreeAgreement(ivSelect.isSelected());
                    }
                    if (!isReport) {
                        isReport = true;
                        clickReport("app_click_agree_agreement_privacy2");
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "rl_register"), v -> new AccountRegisterDialog().show(activity))
                .build();
        accountLoginDialog.show();
        DialogManage.addDialogToStack(accountLoginDialog);
        clickReport("app_show_login_account");
        // The account is prefilled both here and directly below, because this listener is attached
        // after show() has already run.
        accountLoginDialog.setOnShowListener(dialog -> {
            if (!Kits.Empty.check(account)) {
                etAccount.setText(account);
            }
        });
        // Seeding from stored consent means the agree event is reported only when consent was not
        // already stored.
        isReport = MMKVUtils.isCheckAgreeAgreemen();
        ivSelect = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        etAccount = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        etPW = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        ivShow = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        RelativeLayout rl_register = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "rl_register"));
        LinearLayout ll_child = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "ll_child"));
        ImageView iv_back = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "iv_back"));
        TextView tv_account_title = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "tv_account_title"));
        RelativeLayout rl_question = accountLoginDialog.findViewById(ResourceUtil.getId(activity, "rl_question"));
        // The license channel shows register, child privacy and the title and hides back and
        // question; every other channel does the reverse.
        if (Constants.CHANNEL_TYPE.equals("license")) {
            rl_register.setVisibility(View.VISIBLE);
            ll_child.setVisibility(View.VISIBLE);
            tv_account_title.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.GONE);
            rl_question.setVisibility(View.GONE);
        } else {
            rl_register.setVisibility(View.GONE);
            ll_child.setVisibility(View.GONE);
            tv_account_title.setVisibility(View.GONE);
            iv_back.setVisibility(View.VISIBLE);
            rl_question.setVisibility(View.VISIBLE);
        }
        ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());
        etPW.setTransformationMethod(hintMethod);
        if (!Kits.Empty.check(account)) {
            etAccount.setText(account);
        }
        // Ties the receiver to the dialog's lifetime, so 704 events after closing no longer reach
        // this instance.
        accountLoginDialog.setOnDismissListener(dialog -> eventUnregister());
        eventReceiver = new EventReceiver() {
            @Subscribe(704)
            public void onPrivacyAgree(String callback, String tag) {
                // Reacts only to the account tag, so tips opened by the register form with the reg
                // tag do not start a login here.
                if (tag.equals("account")) {
                    ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());
                    accountLogin();
                }
            }
        };
        PowerBase.poweEventBus.register(eventReceiver);
    }

    private ImageView ivShow;

    /**
     * Opens the fast picker when saved accounts exist and OPEN_ACC is empty. Otherwise the license
     * channel opens a new account login dialog, and other channels use one-key login when a secret
     * is set, or the main login dialog.
     */
    private void showLogin() {
        if (!Kits.Empty.check(MMKVUtils.getUserInfoList()) && Kits.Empty.check(Constants.OPEN_ACC)) {
            dismiss();
            new AccountFastLoginDialog().show(accountLoginDialog.getOwnerActivity());
        } else {
            if (Constants.CHANNEL_TYPE.equals("license")) {
                //账号登录
                new AccountLoginDialog().show(accountLoginDialog.getOwnerActivity());
            } else {
                //手机登录
                if (!Kits.Empty.check(Constants.PHONE_ONE_KEY_SECRET)) {
                    DialogManage.dismissAllDialog();
                    PowerOneKeyLoginPresent.showLoadingDialog(5000);
                } else {
                    new MainLoginDialog().show(accountLoginDialog.getOwnerActivity());
                }
            }
        }
    }

    /**
     * Closes only the dialog; the dismiss listener removes the receiver.
     */
    final void dismiss() {
        if (accountLoginDialog != null) {
            accountLoginDialog.dismiss();
        }
    }

    /**
     * Nulls the receiver after removing it, so repeat calls do nothing.
     */
    private void eventUnregister() {
        if (eventReceiver != null) {
            PowerBase.unregisterSdkEventReceiver(eventReceiver);
            eventReceiver = null;
        }
    }
}
