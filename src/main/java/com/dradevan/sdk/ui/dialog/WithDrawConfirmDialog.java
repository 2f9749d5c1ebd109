/*
 * Collects a real name and an Alipay account for a red-packet withdrawal and sends them through
 * HttpClient.redPacketWithdraw with the method "alipay". A progress dialog covers the request. On
 * success, DialogManage closes the red-packet dialogs and a toast says whether the withdrawal is
 * done or waiting for approval. An error only closes the progress dialog and leaves this form open
 * for another try.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.ProgressDialogUtil;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.bean.RedPacketWithdrawResultBean;
import com.dradevan.sdk.net.HttpClient;

import java.math.BigDecimal;

/**
 * 支付宝未绑定时的提现确认：填写真实姓名和支付宝账号后，按 RedPacketWithdrawDialog 的支付宝提现发起。
 * 成功后关闭全部提现弹窗（RedPacketWithdrawDialog 关闭时自己发 316）。
 */
public class WithDrawConfirmDialog {
    private BaseDialog withDrawConfirmDialog;

    public static void show(int withdrawId, double amount) {
        new WithDrawConfirmDialog().exeShow(PowerBase.mActivity, withdrawId, amount);
    }

    private void exeShow(Activity activity, int withdrawId, double amount) {
        withDrawConfirmDialog = new BaseDialog.Builder(activity, "ps_dialog_withdraw_confirm", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> withDrawConfirmDialog.dismiss())
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> withdraw(activity, withdrawId, amount))
                .build();
        withDrawConfirmDialog.show();
        TextView tvAmount = withDrawConfirmDialog.findViewById(ResourceUtil.getId(activity, "tv_amount"));
        // The amount is shown without trailing zeros and in plain notation, so 20.00 reads "20"
        // and 1.50 reads "1.5".
        tvAmount.setText(String.format(ResourceUtil.getString("dradevan_withdraw_amount"),
                BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString()));
    }

    private void withdraw(Activity activity, int withdrawId, double amount) {
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        String name = ((EditText) withDrawConfirmDialog.findViewById(ResourceUtil.getId(activity, "et_name"))).getText().toString().trim();
        String account = ((EditText) withDrawConfirmDialog.findViewById(ResourceUtil.getId(activity, "et_account"))).getText().toString().trim();
        // The name is checked before the account, so when both are empty only the name prompt is
        // toasted.
        if (Kits.Empty.check(name)) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_withdraw_input_name"));
            return;
        }
        if (Kits.Empty.check(account)) {
            ToastUtil.toast(ResourceUtil.getString("dradevan_withdraw_input_account"));
            return;
        }
        // Shown only after both checks pass; onError and onNext each close it.
        ProgressDialogUtil.getInstance().show(activity);
        HttpClient.redPacketWithdraw(withdrawId, amount, "alipay", name, account, new BaseHttpListener<RedPacketWithdrawResultBean>() {
            @Override
            public void onError(Throwable t) {
                // The base listener handles the error first, then the progress dialog closes and
                // the confirm dialog stays up for a retry.
                super.onError(t);
                ProgressDialogUtil.getInstance().close();
            }

            @Override
            public void onNext(RedPacketWithdrawResultBean bean) {
                super.onNext(bean);
                ProgressDialogUtil.getInstance().close();
                DialogManage.closeRedPacketDialog();
                // A missing data block counts as is_approve 0 and toasts plain success; only
                // is_approve 1 gives the waiting-for-approval text.
                int isApprove = bean.data != null ? bean.data.is_approve : 0;
                ToastUtil.toast(ResourceUtil.getString(isApprove == 1 ? "dradevan_red_pocket_withdraw_waiting_approve" : "dradevan_red_pocket_withdraw_success"));
            }
        });
    }
}
