/*
 * Each show() builds a fresh confirm dialog, 300 dp wide, on PowerBase.mActivity; only the reject
 * button does more than close the dialog itself.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;

import com.dradevan.base.PowerBase;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;

/**
 * 首次隐私协议被拒绝时叠在 FirstStartDialog 上的确认：返回协议弹窗，或坚持拒绝
 * （记下拒绝、关闭协议弹窗并发 301）。
 */
public class RejectTipDialog {
    private BaseDialog rejectTipDialog;

    public static void show() {
        new RejectTipDialog().exeShow(PowerBase.mActivity);
    }

    private void exeShow(Activity activity) {
        rejectTipDialog = new BaseDialog.Builder(activity, "ps_dialog_reject_tip", getClass().getName())
                .widthDp(300)
                // 只关闭本提示（返回键同），下面的协议弹窗仍在
                .addViewOnclick(ResourceUtil.getId(activity, "tv_back"), v -> rejectTipDialog.dismiss())
                .addViewOnclick(ResourceUtil.getId(activity, "tv_reject"), v -> {
                    // The confirm closes first, then the refusal is saved, then the privacy dialog
                    // is closed by its class-name tag.
                    rejectTipDialog.dismiss();
                    // Saved before 301 is posted, so whatever handles 301 can already find the
                    // refusal stored.
                    MMKVUtils.setRejectPrivacy(true);
                    DialogManage.dismissDialog(FirstStartDialog.class.getName());
                    PowerBase.poweEventBus.post(301);
                })
                .build();
        rejectTipDialog.show();
    }
}
