/*
 * Keeps a list of every shown BaseDialog, matched by a className string, plus a separate stack of
 * parent and child dialogs. Each list-changing method posts its work to the main looper, so
 * changes run on the UI thread in posting order. The synchronized modifier covers only the posting
 * itself. Group helpers close dialogs by name: login, payment, withdrawal and H5 payment. After
 * adds, deletes and re-shows, the dim helpers keep FLAG_DIM_BEHIND on only the last listed dialog
 * that is showing, visible and has a dim amount above zero, so layers of dim do not stack up.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MainLooper;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.floatball.FloatBallHelper;

import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class DialogManage {
    //记录游戏内所有的 dialog
    private static final CopyOnWriteArrayList<BaseDialog> dialogList = new CopyOnWriteArrayList<>();

    /**
     * These are the class names that closeLoginDialog dismisses.
     */
    private static final CopyOnWriteArrayList<String> loginDialogList = new CopyOnWriteArrayList<>();

    //记录父子 dialog添加入栈
    public static final Stack<BaseDialog> dialogStack = new Stack<>();

    private static final String FLOAT_BALL_DIALOG_CLASS_NAME = FloatBallHelper.class.getName();

    static {
        loginDialogList.add(AccountFastLoginDialog.class.getName());
        loginDialogList.add(AccountLoginDialog.class.getName());
        loginDialogList.add(PhoneLoginDialog.class.getName());
        loginDialogList.add(AccountRegisterDialog.class.getName());
        loginDialogList.add(AgreementDialog.class.getName());
        loginDialogList.add(BindPhoneDialog.class.getName());
        loginDialogList.add(MainLoginDialog.class.getName());
    }

    /**
     * 向 dialogList 集合中添加 dialog
     */
    public synchronized static void addDialog(final BaseDialog baseDialog, String className) {
        MainLooper.getInstance().post(() -> {
            // A dialog flagged by hintAllDialog is still in the list, so this call only clears the
            // flag rather than adding the dialog a second time.
            if (baseDialog.isHint) {
                LogTool.v("dialog.isHint：" + "true");
                baseDialog.isHint = false;
            } else {
                if (!Kits.Empty.check(dialogList)) {
                    for (BaseDialog dialog : dialogList) {
                        String dialogClasName = dialog.className;
                        // When an older dialog has the same class name, it is removed and
                        // dismissed before the new one is added, so the list keeps the newest
                        // instance.
                        if (dialogClasName.equals(className)) {
                            // Returning here leaves the lambda, so the new float-ball dialog is
                            // neither added nor dim-aligned.
                            if (className.equals(FLOAT_BALL_DIALOG_CLASS_NAME)) {
                                // 重复添加悬浮球弹窗直接丢弃
                                return;
                            }
                            LogTool.v("关闭之前弹出重复的：" + dialogClasName);
                            // The flag is set before dismiss() runs, so it is already in place for
                            // anything the dismissal triggers.
                            dialog.isRepeatDelete = true;
                            dialogList.remove(dialog);
                            dialog.dismiss();
                            // Only the first match is replaced.
                            break;
                        }
                    }
                }
                LogTool.v("addDialog ："+className);
                dialogList.add(baseDialog);
            }
            // This runs after every add path except the float-ball early return, so the dim moves
            // to the newest top dialog.
            alignDimToTopDialog();
        });
    }

    /**
     * 普通消息弹窗：一段文字和一个确定按钮
     */
    public static void showMessageDialog(Activity activity, String msg) {
        // The "$Message" suffix gives these dialogs their own key, so a new message dialog
        // replaces an older one in addDialog.
        BaseDialog dialog = new BaseDialog.Builder(activity, "ps_dialog_message", DialogManage.class.getName() + "$Message")
                .widthDp(300)
                .build();
        // show() comes before findViewById so that the content views exist.
        dialog.show();
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"))).setText(msg);
        dialog.findViewById(ResourceUtil.getId(activity, "tv_confirm")).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * 将 dialog 加入栈中
     */
    public static void addDialogToStack(BaseDialog baseDialog) {
        dialogStack.push(baseDialog);
    }


    /**
     * 清空 dialog 栈
     */
    public static void clearDialogStack() {
        dialogStack.clear();
    }

    /**
     * 关闭所有登录弹窗
     */
    public synchronized static void closeLoginDialog() {
        // Each listed dialog is checked against every login class name and dismissed on a match.
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    for (String className : loginDialogList) {
                        if (className.equals(baseDialog.className)) {
                            LogTool.v("关闭登录dialog:" + className);
                            dialogList.remove(baseDialog);
                            baseDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * 关闭支付弹窗，keepPayDialog 为 true 时保留 PayDialog
     */
    public synchronized static void closePayDialog(boolean keepPayDialog) {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    String clazz = baseDialog.className;
                    // Because && binds tighter than ||, keepPayDialog affects only the PayDialog
                    // test. The other four classes are closed either way.
                    if (!keepPayDialog && clazz.equals(PayDialog.class.getName())
                            || clazz.equals(H5PayDialog.class.getName())
                            || clazz.equals(QRDialog.class.getName())
                            || clazz.equals(CoinRechargeDialog.class.getName())
                            || clazz.equals(RechargePayDialog.class.getName())
                    ) {
                        LogTool.v("aw_dialog", "closePayDialog ："+clazz);
                        dialogList.remove(baseDialog);
                        baseDialog.dismiss();
                    }

                }
            }
        });
    }


    /**
     * 关闭所有提款弹窗
     */
    public synchronized static void closeRedPacketDialog() {
        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    String clazz = baseDialog.className;
                    if (clazz.equals(RedPacketWithdrawDialog.class.getName())
                            || clazz.equals(WithDrawConfirmDialog.class.getName())) {
                        LogTool.v("aw_dialog", "closePayDialog ："+clazz);
                        dialogList.remove(baseDialog);
                        baseDialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * 关闭 H5 支付弹窗
     */
    public synchronized static void closeH5PayDialog() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    String clazz = baseDialog.className;
                    if (clazz.equals(H5PayDialog.class.getName())) {
                        LogTool.v("aw_dialog", "closePayDialog ："+clazz);
                        dialogList.remove(baseDialog);
                        baseDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 根据 dialog 的类名删除对应的 dialog
     *
     * @param className dialog 的 className
     */
    public synchronized static void deleteDialog(String className) {
        // Entries are only removed here, without calling dismiss(). The dim is then realigned to
        // whatever is now on top.
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    if (baseDialog.className.equals(className)) {
                        LogTool.v("aw_dialog", "deleteDialog:" + className);
                        dialogList.remove(baseDialog);
                    }
                }
            }
            alignDimToTopDialog();
        });
    }

    /**
     * 关闭所有的 dialog 并从 dialogList 集合中删除
     */
    public synchronized static void dismissAllDialog() {
        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    // Each dismissal has its own try, so one failure does not stop the rest from
                    // closing.
                    try {
                        LogTool.v("aw_dialog", "clearAllDialog:" + baseDialog.className);
                        dialogList.remove(baseDialog);
                        baseDialog.dismiss();
                    } catch (Exception e) {
                        LogTool.e("dismissAllDialog dismiss失败:" + baseDialog.className, e);
                    }
                }
            }
            // The parent/child stack is reset along with the list.
            clearDialogStack();
        });
    }

    /**
     * 隐藏所有 dialog（找回密码弹窗除外）
     */
    public synchronized static void hintAllDialog() {
        // Nothing is hidden until the window focus flag has been set.
        if (!Constants.IS_WINDOW_FOCUS_CHANGED) {
            LogTool.e("没调用onWindowFocusChanged");
            return;
        }
        MainLooper.getInstance().post(() -> {

            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog dialog : dialogList) {
                    if (!dialog.className.equals(FindPasswordAuthDialog.class.getName())
                            && !dialog.className.equals(FindPasswordPayDialog.class.getName())) {
                        LogTool.v("aw_dialog", "hintAllDialog:" + dialog.className);
                        // isHint marks the dialog for showAllDialog and makes the next addDialog
                        // call a no-op.
                        dialog.isHint = true;
                        dialog.hide();
                    }
                }
            }
        });
    }

    /**
     * 关闭某个 dialog
     */
    public synchronized static void dismissDialog(String className) {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog baseDialog : dialogList) {
                    if (baseDialog.className.equals(className)) {
                        dialogList.remove(baseDialog);
                        baseDialog.dismiss();
                        LogTool.v("aw_dialog", "dismissDialog ："+baseDialog.className);
                    }
                }
            }
        });
    }

    /**
     * 获取所有的 dialog
     */
    public synchronized static CopyOnWriteArrayList<BaseDialog> getAllDialog() {
        // This returns the live list itself, not a copy.
        return dialogList;
    }

    /**
     * dialog 列表中是否有某个 dialog
     */
    public synchronized static boolean isShowDialog(String className) {
        // This is not posted. It reads the list on the caller's thread and sees only changes that
        // have already run on the main looper.
        if (!Kits.Empty.check(dialogList)) {
            for (BaseDialog baseDialog : dialogList) {
                if (baseDialog.className.equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重新显示被隐藏的 dialog 及悬浮球
     */
    public synchronized static void showAllDialog() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogList)) {
                for (BaseDialog dialog : dialogList) {
                    LogTool.v("aw_dialog", "showAllDialog:" + dialog.className);
                    // Hidden dialogs are shown again. The float ball is shown again even when it
                    // was never flagged.
                    if (dialog.isHint) {
                        dialog.show();
                    } else {
                        if (dialog.className.equals(FLOAT_BALL_DIALOG_CLASS_NAME)) {
                            dialog.show();
                        }
                    }
                }
            }
            alignDimToTopDialog();
        });
    }



    /**
     * 弹出栈顶 dialog，并显示新的栈顶 dialog
     */
    public static void showPreviousDialog() {
        if (!dialogStack.isEmpty()) {
            // This discards the current top, then reveals the one below if it is not already
            // showing.
            dialogStack.pop();
            if (!dialogStack.isEmpty()) {
                BaseDialog topDialog = dialogStack.peek();
                if (!topDialog.isShowing()) {
                    topDialog.show();
                }
            }
        }
    }

    /**
     * 是否还有 dialog 显示
     */
    public static boolean isShowDialog() {
        // A stack holding only MainLoginDialog counts as having no dialog open.
        if (dialogStack.size() == 1 && dialogStack.peek().className.equals(MainLoginDialog.class.getName())) {
            return false;
        }
        return dialogStack.size() > 0;
    }

    /**
     * 将 dialog 及其上方的 dialog 从栈中移除
     */
    public static void removeDialogFromStack(String className) {
        if (dialogStack.isEmpty()) return;
        boolean isContains = false;
        int index = 0;
        // The search runs from the top, so the most recent entry with that name is the one
        // matched.
        for (int i = dialogStack.size() - 1; i >= 0; i--) {
            BaseDialog baseDialog = dialogStack.get(i);
            if (baseDialog.className.equals(className)) {
                isContains = true;
                index = i;
                break;
            }
        }
        if (isContains) {
            // There is no increment. Each pop shrinks the size until it equals index. For example,
            // [A, B, C] with B pops C and then B, leaving [A].
            for (int i = index; i < dialogStack.size(); ) {
                dialogStack.pop();
            }
        }
    }

    /**
     * 找到 dialogList 中最顶层的可见 dialog，只保留它的 dim，关闭其余显示中 dialog 的 dim
     */
    public static void alignDimToTopDialog() {
        if (Kits.Empty.check(dialogList)) return;
        BaseDialog topDialog = null;
        // The search runs from the newest entry down. A candidate must be showing, have a visible
        // decor view and use a dim above zero.
        for (int i = dialogList.size() - 1; i >= 0; i--) {
            BaseDialog dialog = dialogList.get(i);
            if (dialog.isShowing() && isDialogVisible(dialog) && dialog.getDimAmount() > 0) {
                topDialog = dialog;
                break;
            }
        }
        // If no dialog qualifies, every dim flag is left as it is.
        if (topDialog == null) return;
        // 底下的 dialog 关闭 dim，只保留顶层的 dim
        for (BaseDialog dialog : dialogList) {
            if (dialog == topDialog) continue;
            if (dialog.isShowing()) {
                setDimEnabled(dialog, false);
            }
        }
        // The top dialog's flag is set last, so it ends up enabled.
        setDimEnabled(topDialog, true);
    }

    /**
     * 清除除 exceptDialog 外其他显示中 dialog 的 dim，避免多层 dim 叠加偏黑
     */
    public static void clearOtherDialogDim(BaseDialog exceptDialog) {
        if (Kits.Empty.check(dialogList)) return;
        for (BaseDialog dialog : dialogList) {
            if (dialog == exceptDialog) continue;
            if (dialog.isShowing()) {
                setDimEnabled(dialog, false);
            }
        }
    }

    /**
     * 恢复除 exceptDialog 外最顶层可见 dialog 的 dim，与 clearOtherDialogDim 对称
     */
    public static void restoreTopDialogDim(BaseDialog exceptDialog) {
        if (Kits.Empty.check(dialogList)) return;
        for (int i = dialogList.size() - 1; i >= 0; i--) {
            BaseDialog dialog = dialogList.get(i);
            if (dialog == exceptDialog) continue;
            // Only the first qualifying dialog from the top gets its dim back, which mirrors
            // alignDimToTopDialog while skipping exceptDialog.
            if (dialog.isShowing() && isDialogVisible(dialog) && dialog.getDimAmount() > 0) {
                setDimEnabled(dialog, true);
                break;
            }
        }
    }

    private static boolean isDialogVisible(BaseDialog dialog) {
        try {
            Window window = dialog.getWindow();
            // A dialog hidden with hide() has a GONE decor view, so it is treated as not visible.
            return window != null && window.getDecorView().getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            // 取不到窗口状态时按可见处理
            return true;
        }
    }

    /**
     * 开/关 dialog window 的 dim layer
     */
    private static void setDimEnabled(BaseDialog dialog, boolean enabled) {
        try {
            Window window = dialog.getWindow();
            if (window == null) return;
            if (enabled) {
                // Passing the same value as both flag and mask turns on only the dim bit.
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception e) {
            LogTool.e("setDimEnabled(" + enabled + ")失败:" + dialog.className, e);
        }
    }
}
