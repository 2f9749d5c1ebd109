/*
 * Runs the bind-phone form. sendVerify checks the phone number, requests a code and starts the
 * send-button countdown on success. bindPhone checks phone and code, calls the bind API, then
 * refreshes user info, shows a success dialog and closes. A static listener and a static success
 * flag are shared by all instances. show() itself calls dismiss(), which answers any listener
 * already set with false, so setOnDismissListener must be called after show() for the real result
 * to arrive.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.net.BaseHttpResult;
import com.dradevan.base.net.frame.NetError;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.SendVerifyCodeUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.floatball.FloatBallHelper;
import com.dradevan.sdk.net.HttpClient;
import com.dradevan.sdk.ui.present.LoginPresent;

public class BindPhoneDialog {
    public interface OnDismissListener{
        void onDismiss(boolean success);
    }

    private BaseDialog bindPhoneDialog;
    private EditText etPhone;
    private EditText etVerifyCode;
    private SendVerifyCodeUtil sendVerifyCodeUtil;
    /**
     * Captured when the instance is created, not when show() runs.
     */
    private final Activity activity = PowerBase.mActivity;

    public static void setOnDismissListener(OnDismissListener listener){
        sDismissListener = listener;
    }

    public void show(){
        // Cleared so a success from an earlier binding is not reported for this one.
        sBindSuccess = false;
        // Reports false to any listener still set and clears it, before the new dialog exists.
        dismiss();
        PowerReportPresent.reportToSdk(null,"app_show_bind_phone");
        bindPhoneDialog = new BaseDialog.Builder(activity,"ps_dialog_bind_phone",getClass().getName())
                .widthDp(DIALOG_WIDTH_DP)
                .addViewOnclick(ResourceUtil.getId(activity,"iv_back"),v -> dismiss())
                .addViewOnclick(ResourceUtil.getId(activity,"tv_send"),v -> sendVerify())
                .addViewOnclick(ResourceUtil.getId(activity,"tv_bind"),v -> {bindPhone(activity);})
                .addViewOnclick(ResourceUtil.getId(activity,"tv_service"),v -> {
                    PowerReportPresent.reportToSdk(null,"app_account_bind_phone_cs");
                    SupportCenterDialog.show(activity,null);
                })
                .build();
        // The back key and every other way of closing also reach dismiss(), so the listener fires.
        bindPhoneDialog.setOnDismissListener(d -> dismiss());
        bindPhoneDialog.show();
        PowerReportPresent.reportToSdk(null,"app_account_bind_phone");
        // Fields are filled after show(), since BaseDialog sets its content view in onCreate; the
        // send and bind clicks read them.
        etPhone = bindPhoneDialog.findViewById(ResourceUtil.getId(activity,"et_phone"));
        etVerifyCode = bindPhoneDialog.findViewById(ResourceUtil.getId(activity,"et_verify"));
        TextView tvSend = bindPhoneDialog.findViewById(ResourceUtil.getId(activity,"tv_send"));
        sendVerifyCodeUtil = new SendVerifyCodeUtil(tvSend);
    }

    private void dismiss(){
        if (bindPhoneDialog != null){
            bindPhoneDialog.dismiss();
        }
        if (sDismissListener != null){
            // Listener and flag are copied and cleared before the callback, so a second dismiss(),
            // such as one from the dialog's own dismiss callback, finds null and reports nothing;
            // each registration is answered once.
            OnDismissListener dismissListener = sDismissListener;
            sDismissListener = null;
            boolean bindSuccess = sBindSuccess;
            sBindSuccess = false;
            dismissListener.onDismiss(bindSuccess);
        }
    }

    private void bindPhone(Activity activity){
        String phone = etPhone.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        PowerReportPresent.reportToSdk(null,"app_account_bind_phone_binding");
        // An invalid phone or code returns without a request; the bind-attempt report above is
        // still sent.
        if (!Kits.checkPhone(phone) || !Kits.checkVerifyCode(verifyCode)){
            return;
        }
        HttpClient.bindPhone(activity, phone, verifyCode, MMKVUtils.getToken(), new BaseHttpListener<BaseHttpResult>(){
            @Override
            public void onFail(NetError error) {
                super.onFail(error);
            }

            @Override
            public void onNext(BaseHttpResult result) {
                // Success of the bind call alone is not reported; the result waits for the user
                // info refresh.
                super.onNext(result);
                LoginPresent.refreshUserInfo(new BaseHttpListener<LoginResultBean>() {
                    @Override
                    public void onNext(LoginResultBean bean) {
                        PowerReportPresent.reportToSdk(null,"app_account_bind_phone_success");
                        new SetSuccessDialog().show(activity,ResourceUtil.getString("dradevan_bind_success"),bean.data.mobile, ResourceUtil.getString("dradevan_use_phone_login"));
                        // Set before dismiss() so the listener receives true; the mobile number
                        // shown comes from the refreshed bean.data.
                        sBindSuccess = true;
                        BindPhoneDialog.this.dismiss();
                        FloatBallHelper.get().webViewReLoad();
                    }

                });
            }
        });
    }

    private void sendVerify(){
        PowerReportPresent.reportToSdk(null,"app_account_bind_phone_captcha");
        String phone = etPhone.getText().toString();
        if (!Kits.checkPhone(phone)){
            return;
        }
        HttpClient.sendVerifyCodePhone(activity, phone, "bindPhone", new BaseHttpListener<BaseHttpResult>(){
            @Override
            public void onFail(NetError error) {
                // Uses handleFail with true instead of the base onFail, unlike the bind request.
                super.handleFail(error,true);
            }

            @Override
            public void onNext(BaseHttpResult data) {
                super.onNext(data);
                // The countdown starts only after a successful response, so a failed send does not
                // start it.
                sendVerifyCodeUtil.send();
                ToastUtil.toast(ResourceUtil.getString("dradevan_verify_is_send"));
            }
        });
    }

    /**
     * Static, so the listener can be set on the class after show() and still be answered by the
     * instance that later closes.
     */
    private static OnDismissListener sDismissListener;

    private static boolean sBindSuccess;

    private final static int DIALOG_WIDTH_DP = 340;
}
