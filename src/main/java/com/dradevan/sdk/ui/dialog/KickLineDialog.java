/*
 * Shows the offline notice dialog. The show overloads store message, title and type in static
 * fields, skipping blank strings, then post exeShow to the main thread; if VersionUpdateDialog is
 * showing, exeShow only sets IS_WAIT_SHOW. Type 0 hides the switch-account button and makes
 * confirm log out; any other type shows that button and makes confirm exit the app. Both logout
 * paths try DradeVanPresent first and use LoginPresent only when it returns false.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.present.DradeVanPresent;
import com.dradevan.base.util.ContextUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.ui.present.LoginPresent;

/********************************************
 * 功能说明: 离线提醒弹框
 ********************************************/
public class KickLineDialog {

    /**
     * Read when the posted task creates the instance, so it is the activity current at that time.
     */
    private final Activity activity = PowerBase.mActivity;
    /**
     * Static, so a new show dismisses the dialog still on screen.
     */
    private static BaseDialog kickLineDialog;

    /**
     * 是否显示弹框
     */
    public static volatile boolean IS_SHOW;

    /**
     * 等待显示
     */
    public static volatile boolean IS_WAIT_SHOW;

    private static volatile String msg;
    private static volatile String title;
    /**
     * This starts as true. exeShow sets it from type: false for 0, true for any other type.
     */
    private static volatile boolean isShowSwitchAccount = true;
    /**
     * 标识是否是顶替下线
     * type = 0: 顶替下线，确认后退出登录，不显示切换账号按钮
     * 其他: 确认后退出程序
     */
    private static volatile int type;

    /**
     * 隐藏弹框
     */
    private void dismiss() {
        if (kickLineDialog != null) {
            kickLineDialog.dismiss();
        }
    }

    private void exeShow() {
        if (VersionUpdateDialog.IS_SHOW) {
            // Only the wait flag is set; msg, title and type stay stored, and IS_SHOW is left
            // unchanged.
            KickLineDialog.IS_WAIT_SHOW = true;
            return;
        }
        KickLineDialog.IS_SHOW = true;
        // Closes a dialog left from an earlier call before the static field is replaced.
        dismiss();
        //判断activity是否回收
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        kickLineDialog = new BaseDialog.Builder(activity, "ps_dialog_kick_line", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_switch_account"), v -> {
                    dismiss();
                    if (!DradeVanPresent.handleLogout(3)) {
                        LoginPresent.handleLogout(3);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> {
                    dismiss();
                    // Type 0 logs out, trying DradeVanPresent first and falling back to
                    // LoginPresent. Any other type exits the app.
                    if (type == 0) {
                        if (!DradeVanPresent.handleLogout(3)) {
                            LoginPresent.handleLogout(3);
                        }
                    } else {
                        Kits.Exit();
                    }
                })
                .build();
        kickLineDialog.show();
        // Consuming the back key keeps the notice from being closed with back.
        kickLineDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // IS_SHOW is cleared only when the dialog is dismissed, unless a newer one has replaced it.
        kickLineDialog.setOnDismissListener(dialog -> {
            if (dialog == kickLineDialog) {
                KickLineDialog.IS_SHOW = false;
            }
        });

        TextView tvMsg = kickLineDialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // msg may be one stored by an earlier call, since blank arguments do not replace it.
        tvMsg.setText(msg);
        TextView tvTitle = kickLineDialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        if (!Kits.Empty.check(title)) {
            tvTitle.setText(title);
        }
        TextView tvSwitchAccount = kickLineDialog.findViewById(ResourceUtil.getId(activity, "tv_switch_account"));
        // Example: type 0 gives false and hides the button; type 2 gives true and shows it.
        isShowSwitchAccount = type != 0;

        if (isShowSwitchAccount) {
            tvSwitchAccount.setVisibility(View.VISIBLE);
        } else {
            tvSwitchAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves type unchanged; if no call has set it, the int default 0 applies, so confirm logs out
     * and the switch button is hidden.
     */
    public static void show(String msg) {
        if (!Kits.Empty.check(msg)) {
            KickLineDialog.msg = msg;
        }

        MainLooper.getInstance().post(() -> {
            new KickLineDialog().exeShow();
        });
    }

    public static void show(String msg, String title, int type) {
        if (!Kits.Empty.check(msg)) {
            KickLineDialog.msg = msg;
        }

        if (!Kits.Empty.check(title)) {
            KickLineDialog.title = title;
        }

        KickLineDialog.type = type;

        MainLooper.getInstance().post(() -> {
            new KickLineDialog().exeShow();
        });
    }
}
