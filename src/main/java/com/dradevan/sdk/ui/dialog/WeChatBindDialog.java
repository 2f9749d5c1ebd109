/*
 * Shows the WeChat binding guide with the official account name, the amount and a bind code that
 * can be copied to the clipboard. The dialog is built on PowerBase.mActivity. However it closes,
 * its dismiss listener runs onClose.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;

import java.math.BigDecimal;

/**
 * 微信未绑定时的引导：关注公众号并发送绑定码。绑定在微信里完成，这里只展示和复制绑定码；
 * 弹窗以任何方式关闭后执行 onClose（RedPacketWithdrawDialog 用它重新拉取绑定状态）。
 */
public class WeChatBindDialog {
    private BaseDialog weChatBindDialog;

    public static void show(String code, String officialName, int withdrawId, double amount, Runnable onClose) {
        new WeChatBindDialog().exeShow(PowerBase.mActivity, code, officialName, amount, onClose);
    }

    private void exeShow(Activity activity, String code, String officialName, double amount, Runnable onClose) {
        weChatBindDialog = new BaseDialog.Builder(activity, "ps_dialog_wechat_bind", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> weChatBindDialog.dismiss())
                .addViewOnclick(ResourceUtil.getId(activity, "tv_copy"), v -> {
                    // Copies the code as plain text under the clip label "code" and confirms with
                    // a toast; the dialog stays open.
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("code", code));
                    ToastUtil.toast(ResourceUtil.getString("dradevan_wechat_code_copied"));
                })
                .build();
        // A dismiss listener, unlike a cancel listener, also fires for the close icon and for a
        // programmatic dismiss, so onClose runs on every path.
        weChatBindDialog.setOnDismissListener(dialog -> {
            if (onClose != null) {
                onClose.run();
            }
        });
        weChatBindDialog.show();
        TextView tvMsg = weChatBindDialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // The format string gets the account name first and the amount second; stripping zeros and
        // printing in plain form turns 10.0 into "10" and 0.50 into "0.5".
        tvMsg.setText(String.format(ResourceUtil.getString("dradevan_wechat_bind_msg"), officialName,
                BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString()));
        ((TextView) weChatBindDialog.findViewById(ResourceUtil.getId(activity, "tv_code"))).setText(code);
    }
}
