/*
 * Drives the phone-number login dialog: show builds the layout, wires its clicks, focus and text
 * listeners, and registers an event receiver. Sending a code and logging in both check the number
 * first and then require the agreement checkbox. When the box is unticked they open
 * PrivacyTipDialog with tag "phone" and stop, and the receiver's event-704 handler later resumes
 * whichever action isLogin records. The checkbox state is persisted through MMKVUtils and reread
 * on show and on each agree event. show must run before sendVerify or phoneLogin, since it assigns
 * the views and the SendVerifyCodeUtil they use; dismiss or the dismiss listener unregisters the
 * receiver.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.callback.EventReceiver;
import com.dradevan.base.callback.Subscribe;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.ClickUtils;
import com.dradevan.base.util.DensityUtil;
import com.dradevan.base.util.DeviceUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.SendVerifyCodeUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.present.LoginPresent;

import java.util.HashMap;
import java.util.List;

/**
 * 手机号登录弹窗
 */
public class PhoneLoginDialog {

    //点击埋点
    private void clickReport(String eventId) {
        // Reports an analytics event whose only payload is the device MAC under key "mac"; every
        // report in this class goes through here.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mac", DeviceUtil.getMac());
        PowerReportPresent.reportToSdk(hashMap, eventId);
    }

    private BaseDialog phoneLoginDialog;
    private ImageView ivSelect;
    private EditText etPhone;
    private EditText etVerify;

    private TextView tvGetCode;
    private SendVerifyCodeUtil sendVerifyCodeUtil;
    private ImageView ivReset;
    private List<String> loginTypeList, loginTypeList2;
    private EventReceiver eventReceiver;
    /**
     * Set when phoneLogin stopped at the privacy prompt, so the next agree event retries login
     * instead of sending a code; it is cleared before that retry.
     */
    private boolean isLogin;

    /**
     * Static, so it is shared by every instance: once true, ticking the checkbox no longer sends
     * the agree-click report. show resets it from the stored agreement, so a user who has already
     * agreed is not reported again.
     */
    private static boolean isReport;

    /**
     * Checks run in the order number, agreement, code, so a user who has not agreed is prompted
     * before the code is even looked at; any failed check returns without logging in.
     */
    private void phoneLogin() {
        String phoneNum = etPhone.getText().toString();
        if (!Kits.checkPhone(phoneNum)) {
            return;
        }

        if (ivSelect != null && !ivSelect.isSelected()) {
            isLogin = true;
            PrivacyTipDialog.show("", "phone");
            return;
        }
        String code = etVerify.getText().toString();
        if (!Kits.checkVerifyCode(code)) {
            return;
        }

        clickReport("app_login_phone_confirm");
        LoginPresent.login(phoneNum, "LOGIN_PHONE", code);
    }

    private void registerEventReceiver(Activity activity) {
        // Keeps at most one receiver registered: show calls this from its show listener and again
        // at its end, and the null check turns the later call into a no-op.
        if (eventReceiver == null) {
            eventReceiver = new EventReceiver() {
                @Subscribe(704)
                public void onPrivacyAgree(String params, String flag) {
                    // PrivacyTipDialog stores the agreement before posting, so rereading it here
                    // shows the box as ticked.
                    ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());
                    // Only agree events tagged "phone" are handled, and only when Kits.Empty.check
                    // accepts params; isLogin then decides whether to resume login or request a
                    // code.
                    if (flag.equals("phone")) {
                        if (Kits.Empty.check(params)) {
                            if (isLogin) {
                                isLogin = false;
                                phoneLogin();
                            } else {
                                clickReport("app_login_phone_nextstep");
                                sendVerify(activity);
                            }
                        }
                    }
                }
            };
            PowerBase.poweEventBus.register(eventReceiver);
        }
    }

    /**
     * Uses the same number and agreement checks as phoneLogin, but its prompt leaves isLogin
     * unchanged, so an agree event with isLogin false falls through to sending the code.
     */
    private void sendVerify(Activity activity) {
        String phoneNum = etPhone.getText().toString();
        if (!Kits.checkPhone(phoneNum)) {
            return;
        }

        if (ivSelect != null && !ivSelect.isSelected()) {
            PrivacyTipDialog.show("", "phone");
            return;
        }

        // Requests a code with purpose "login"; only onNext is overridden, so on success it hands
        // tvGetCode's state to SendVerifyCodeUtil.send and shows a toast confirming the send.
        HttpClient.sendVerifyCodePhone(activity, phoneNum, "login", new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult t) {
                super.onNext(t);
                sendVerifyCodeUtil.send("", "获取");

                ToastUtil.toast(ResourceUtil.getString("dradevan_verify_is_send"));
            }
        });

    }

    /**
     * Tap counter and window start for openLog; a startMillis of zero means no window is open.
     */
    private int count = 0;
    private long startMillis = 0;

    /**
     * Unregisters and nulls the receiver before closing, so the dismiss listener set in show finds
     * it null and does not unregister a second time.
     */
    public void dismiss() {
        if (phoneLoginDialog != null) {
            PowerBase.unregisterSdkEventReceiver(eventReceiver);
            eventReceiver = null;

            phoneLoginDialog.dismiss();
        }
    }

    /**
     * 打开log
     */
    public void openLog() {
        long nowMillis = System.currentTimeMillis();
        // The window is measured from the first tap, not the last. Taps at 0, 1000, 2000, 2500 and
        // 2900 ms reach count 5 and toggle logging. A tap at 3100 ms after a start at 0 restarts
        // the count at 1.
        if (startMillis == 0 || nowMillis - startMillis > 3000) {
            //重新开始记录
            startMillis = nowMillis;
            count = 1;
        } else {
            //变量变化
            count++;
        }
        if (count == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            // Resetting both values lets the next five quick taps toggle logging back.
            count = 0;
            startMillis = 0;
        }
    }

    public void show(Activity activity) {
        phoneLoginDialog = new BaseDialog.Builder(activity, "ps_phone_login_new_vertical", this.getClass().getName()).widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_login"), v -> {
                    // Rapid repeat taps on the login button are dropped by ClickUtils.isFastClick.
                    if (ClickUtils.isFastClick(v)) {
                        LogTool.e("登录防爆点击");
                        return;
                    }
                    phoneLogin();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back_first"), v -> {
                    // Closing first unregisters this dialog's receiver before DialogManage reopens
                    // the previous dialog.
                    dismiss();
                    DialogManage.showPreviousDialog();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "get_code"), v -> {
                    clickReport("app_login_phone_nextstep");
                    sendVerify(activity);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> {
                    // Toggles the box and persists it. The agree-click report fires at most once
                    // while isReport stays true.
                    if (ivSelect != null) {
                        ivSelect.setSelected(!ivSelect.isSelected());
                        MMKVUtils.setCheckAgreeAgreement(ivSelect.isSelected());
                    }

                    if (!isReport) {
                        isReport = true;
                        clickReport("app_click_agree_agreement_privacy");
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_forget_account"), v -> {
                    clickReport("app_moreLogin_cs");
                    SupportCenterDialog.show(activity, new CallBack() {
                        @Override
                        public void onFail(String msg) {
                            DialogManage.showMessageDialog(activity, msg);
                        }

                        @Override
                        public void onSuccess(Object o) {

                        }
                    });
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_service_agreement"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.USER_AGREEMENT);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_privacy"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.PRIVACY);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_child_privacy"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.CHILDREN);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_three_share"), v -> {
                    AgreementDialog.show(activity, AgreementDialog.Type.THREE_SHARE);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_log"), v -> {
                    openLog();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "iv_logo"), v -> {
                    openLog();
                }).build();

        phoneLoginDialog.setOnShowListener(dialog -> {
            // Syncs the checkbox from storage each time the dialog is shown; the null checks cover
            // the time before ivSelect is looked up further down.
            if (phoneLoginDialog != null && ivSelect != null) {
                ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());
            }

            //注册协议勾选的回调
            registerEventReceiver(activity);
        });
        phoneLoginDialog.show();

        DialogManage.addDialogToStack(phoneLoginDialog);
        // The show report goes out only once, tracked by a persisted flag that is cleared right
        // away.
        if (MMKVUtils.isNeedFirstShowPhoneLogin()) {
            MMKVUtils.setNoFirstShowPhoneLogin();
            clickReport("app_login_phone_dialog_show");
        }

        // Views are looked up on the shown dialog; the listeners set below depend on these fields.
        ImageView ivBackFirst = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "iv_back_first"));
        isReport = MMKVUtils.isCheckAgreeAgreemen();
        etPhone = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        etVerify = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "et_phone_code"));
        tvGetCode = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "get_code"));
        sendVerifyCodeUtil = new SendVerifyCodeUtil(tvGetCode);


        ivReset = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "iv_reset"));
        RelativeLayout rlInput = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "rl_input"));
        RelativeLayout rlInputNum = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "rl_input_num"));
        RelativeLayout rlInputPhoneCode = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "rl_input_phone_code"));

        // The back arrow is shown only when DialogManage.isShowDialog() is true. Without the
        // arrow, the input block gets a 30 dp top margin instead; the cast assumes rl_input's
        // parent is a LinearLayout.
        if (DialogManage.isShowDialog()) {
            ivBackFirst.setVisibility(View.VISIBLE);
        }
        if (ivBackFirst.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams rlInputLayoutParams = (LinearLayout.LayoutParams) rlInput.getLayoutParams();
            rlInputLayoutParams.topMargin = DensityUtil.dip2px(30);
            rlInput.setLayoutParams(rlInputLayoutParams);
        }

        ivSelect = phoneLoginDialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
        ivSelect.setSelected(MMKVUtils.isCheckAgreeAgreemen());

        // Consumes the back key so the dialog can only be left through its own buttons; other keys
        // pass through.
        phoneLoginDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });

        // A focused field's row gets the highlighted stroke background, and an unfocused one gets
        // the plain stroke.
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                rlInputNum.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity, "ps_bg_shape_d7_r8_stroke_ff7a0f")));
            } else {
                rlInputNum.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity, "ps_bg_shape_d7_r8_stroke")));
            }
        });

        etVerify.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                rlInputPhoneCode.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity, "ps_bg_shape_d7_r8_stroke_ff7a0f")));
            } else {
                rlInputPhoneCode.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity, "ps_bg_shape_d7_r8_stroke")));
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the number field holds text.
                if (s.length() > 0) {
                    ivReset.setVisibility(View.VISIBLE);
                } else {
                    ivReset.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ivReset.setOnClickListener(v -> {
            etPhone.setText("");
            ivReset.setVisibility(View.GONE);
        });
        // Dismissal by any path unregisters the receiver, unless dismiss() has already done so.
        phoneLoginDialog.setOnDismissListener(dialog -> {
            if (eventReceiver != null) {
                PowerBase.unregisterSdkEventReceiver(eventReceiver);
                eventReceiver = null;
            }
        });
        // Registers now as well as in the show listener; registerEventReceiver's null check keeps
        // a single receiver.
        registerEventReceiver(activity);
    }
}
