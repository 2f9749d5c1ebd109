/*
 * Shows the anti-addiction hint dialog for minors. The show overloads store the message, title and
 * switch-account flag in static fields, skipping blank arguments so earlier values remain, then
 * post exeShow to the main thread, which reads those fields. If VersionUpdateDialog is showing,
 * exeShow only sets IS_WAIT_SHOW; otherwise it replaces any earlier hint dialog and fills its
 * texts. A message of "354" marks a payment limit, and the title then holds pay-error JSON parsed
 * into ErrPayBean for the message and amounts. Confirm re-checks the saved first user, just
 * closes, or exits the app, depending on title and message.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.PowerBase;
import com.dradevan.base.bean.ErrPayBean;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.present.DradeVanPresent;
import com.dradevan.base.util.ContextUtil;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.fastjson.FastJsonUtils;
import com.dradevan.sdk.ui.present.AuthNamePresent;
import com.dradevan.sdk.ui.present.LoginPresent;

/********************************************
 * 功能说明: 防沉迷提醒弹框
 ********************************************/
public class IndulgeHintDialog {

    /**
     * Read from PowerBase.mActivity when the instance is created, which happens inside the posted
     * task, so it is the activity current at that time.
     */
    private final Activity activity = PowerBase.mActivity;
    /**
     * Static, so a new show dismisses the hint dialog still on screen.
     */
    private static BaseDialog indulgeHintDialog;

    /**
     * 是否显示弹框
     */
    public static volatile boolean IS_SHOW;

    /**
     * 等待显示
     */
    public static volatile boolean IS_WAIT_SHOW;

    /**
     * 是否展示切换账号
     */
    private static volatile boolean isShowSwitchAccount = true;

    /**
     * When confirm re-checks the saved user, error code 351 shows CHILD_LIMIT_TIME_MSG, 352 shows
     * CHILD_AGE_LIMIT_MSG, and any other code hands CHILD_OFFLINE_MSG to
     * AuthNamePresent.handleGovMinor.
     */
    public static String CHILD_AGE_LIMIT_MSG;
    public static String CHILD_LIMIT_TIME_MSG;
    public static String CHILD_OFFLINE_MSG;

    /**
     * exeShow picks one of these four by the msg key in the pay-error JSON, for example
     * "child_16_month_charge" selects CHILD_16_MONTH_CHARGE.
     */
    public static String CHILD_18_SINGLE_CHARGE;//单次充值错误
    public static String CHILD_18_MONTH_CHARGE;//月限充值错误
    public static String CHILD_16_SINGLE_CHARGE;//单次充值错误
    public static String CHILD_16_MONTH_CHARGE;//月限充值错误


    /**
     * 未成年账号\玩家 登录限制
     */
    public static String CHLID_DISABLE_LOGIN;
    /**
     * 未成年消息弹框
     */
    public static String CHLID_MSG;

    /**
     * Shared across calls and read by exeShow on the main thread; a msg of "354" means title
     * carries pay-error JSON rather than display text.
     */
    private static volatile String msg;
    private static volatile String title;

    /**
     * 隐藏弹框
     */
    private void dismiss() {
        if (indulgeHintDialog != null) {
            indulgeHintDialog.dismiss();
        }
    }

    private void exeShow() {
        if (VersionUpdateDialog.IS_SHOW) {
            // Only the wait flag is set; msg and title stay stored, and IS_SHOW is left unchanged.
            IndulgeHintDialog.IS_WAIT_SHOW = true;
            return;
        }
        IndulgeHintDialog.IS_SHOW = true;
        // Closes a hint dialog still on screen from an earlier call before the static field is
        // replaced.
        dismiss();
        //判断activity是否回收
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        indulgeHintDialog = new BaseDialog.Builder(activity, "ps_dialog_indulge_hint", getClass().getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_switch_account"), v -> {
                    dismiss();
                    // Logout is tried through DradeVanPresent first. LoginPresent handles it only
                    // when that call returns false.
                    if (!DradeVanPresent.handleLogout(3)) {
                        LoginPresent.handleLogout(3);
                    }
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> {
                    // Only a title equal to the dradevan_child_msg string triggers
                    // re-verification; if no first user is saved, the dialog just closes. Each
                    // re-show passes true, so the switch-account button appears.
                    if (!Kits.Empty.check(title) && title.equals(ResourceUtil.getString("dradevan_child_msg"))) {
                        dismiss();
                        //重新验证
                        LoginResultBean.DataBean firstUserInfo = MMKVUtils.getFirstUserInfo();
                        if (firstUserInfo != null) {
                            switch (firstUserInfo.err_code) {
                                case 351:
                                    IndulgeHintDialog.show(CHILD_LIMIT_TIME_MSG, firstUserInfo.err_msg, true);
                                    break;
                                case 352:
                                    IndulgeHintDialog.show(CHILD_AGE_LIMIT_MSG, firstUserInfo.err_msg, true);
                                    break;
                                default:
                                    AuthNamePresent.handleGovMinor(firstUserInfo.is_adult, firstUserInfo.left_play_time, CHILD_OFFLINE_MSG, true);
                                    break;
                            }
                        }
                    } else if (IndulgeHintDialog.msg.equals(String.valueOf(354))) {
                        dismiss();
                    } else {
                        dismiss();
                        // Any other notice closes the dialog and then exits the app.
                        Kits.Exit();
                    }
                })
                .build();
        indulgeHintDialog.show();
        indulgeHintDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // IS_SHOW goes back to false only through this listener, which means whenever the dialog
        // is dismissed, unless a newer hint dialog has replaced it.
        indulgeHintDialog.setOnDismissListener(dialog -> {
            if (dialog == indulgeHintDialog) {
                IS_SHOW = false;
            }
        });

        TextView tvMsg = indulgeHintDialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        TextView tvMsgPay = indulgeHintDialog.findViewById(ResourceUtil.getId(activity, "tv_msg_pay"));
        TextView tvTitle = indulgeHintDialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        TextView tvSwitchAccount = indulgeHintDialog.findViewById(ResourceUtil.getId(activity, "tv_switch_account"));

        //充值限制时，title 中为支付错误信息 json
        if (IndulgeHintDialog.msg.equals(String.valueOf(354))) {
            // On a parse failure the raw msg and title are shown and the method returns early,
            // skipping the switch-account visibility step at the end.
            ErrPayBean errPayBean = FastJsonUtils.toObj(IndulgeHintDialog.title, ErrPayBean.class);
            if (errPayBean == null) {
                LogTool.e("ErrPayBean 解析失败，原始 title=" + title);
                tvMsg.setText(IndulgeHintDialog.msg);
                if (!Kits.Empty.check(IndulgeHintDialog.title)) {
                    tvTitle.setText(IndulgeHintDialog.title);
                }
                return;
            }

            String amount = errPayBean.amount;
            String monthAmount = errPayBean.month_amount;
            String hint = errPayBean.title;

            // This local shadows the static msg. A blank or unknown key leaves it empty, so tvMsg
            // shows no text.
            String msg = "";
            if (!Kits.Empty.check(errPayBean.msg)) {
                switch (errPayBean.msg) {
                    case "child_16_single_charge":
                        msg = CHILD_16_SINGLE_CHARGE;
                        break;
                    case "child_16_month_charge":
                        msg = CHILD_16_MONTH_CHARGE;
                        break;
                    case "child_18_single_charge":
                        msg = CHILD_18_SINGLE_CHARGE;
                        break;
                    case "child_18_month_charge":
                        msg = CHILD_18_MONTH_CHARGE;
                        break;
                    default:
                        break;
                }
            }

            tvMsgPay.setVisibility(View.VISIBLE);
            // Amount and monthly amount fill the dradevan_child_pay_limit format in that order;
            // tvMsgPay is made visible only on this path.
            tvMsgPay.setText(String.format(ResourceUtil.getString("dradevan_child_pay_limit"), amount, monthAmount));

            tvMsg.setText(msg);
            tvTitle.setText(hint);
        } else {
            tvMsg.setText(IndulgeHintDialog.msg);
            // A blank title leaves the layout's own title text in place.
            if (!Kits.Empty.check(IndulgeHintDialog.title)) {
                tvTitle.setText(IndulgeHintDialog.title);
            }
        }

        // The flag is set only by the three-argument show, so the other overloads reuse the last
        // value, which is true at start.
        if (isShowSwitchAccount) {
            tvSwitchAccount.setVisibility(View.VISIBLE);
        } else {
            tvSwitchAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the stored title and switch-account flag from earlier calls.
     */
    public static void show(String msg) {
        if (!Kits.Empty.check(msg)) {
            IndulgeHintDialog.msg = msg;
        }

        MainLooper.getInstance().post(() -> {
            new IndulgeHintDialog().exeShow();
        });
    }

    public static void show(String msg, String title) {
        if (!Kits.Empty.check(msg)) {
            IndulgeHintDialog.msg = msg;
        }

        if (!Kits.Empty.check(title)) {
            IndulgeHintDialog.title = title;
        }

        MainLooper.getInstance().post(() -> {
            new IndulgeHintDialog().exeShow();
        });
    }

    public static void show(String msg, String title, boolean isShowSwitchAccount) {
        if (!Kits.Empty.check(msg)) {
            IndulgeHintDialog.msg = msg;
        }

        if (!Kits.Empty.check(title)) {
            IndulgeHintDialog.title = title;
        }

        IndulgeHintDialog.isShowSwitchAccount = isShowSwitchAccount;

        MainLooper.getInstance().post(() -> {
            new IndulgeHintDialog().exeShow();
        });
    }
}
