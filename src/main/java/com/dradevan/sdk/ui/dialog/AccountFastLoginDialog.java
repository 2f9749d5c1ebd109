/*
 * Shows a saved-accounts picker from which the user can log in with a stored account, delete
 * stored records, or go to a new login. show builds and shows the dialog, registers it with
 * DialogManage, wires the manage toggle and then calls initRecyclerView. initRecyclerView fills
 * the list from MMKVUtils.getUserInfoList and sends each item click to either delete or login. The
 * adapter, the edit-mode flag and the manage and add views are shared fields, so show must run
 * before any toggle or click handler. When a failed login leaves no saved account, the picker
 * closes and opens the same login screen the add button opens.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.Constants;
import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.net.BaseHttpListener;
import com.dradevan.base.present.PowerOneKeyLoginPresent;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.ui.recycler.RecyclerItemCallback;
import com.dradevan.base.ui.recycler.SyLinearLayoutManager;
import com.dradevan.base.util.ClickUtils;
import com.dradevan.base.util.Kits;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.base.util.ToastUtil;
import com.dradevan.sdk.ui.adapter.AccountListAdapter;
import com.dradevan.sdk.ui.present.LoginPresent;

public class AccountFastLoginDialog {

    /**
     * 快速登录弹窗
     */
    private BaseDialog accountFastLoginDialog;

    private View llManage;
    private TextView tvManage;
    private RecyclerView recyclerView;
    /**
     * Whether the list is in delete mode. Only enterEditMode and exitEditMode change it, so the
     * label, the add button and the adapter stay in step.
     */
    private boolean isEditMode = false;
    private AccountListAdapter adapter;

    /**
     * Set only while the delete confirmation exists; it is reset to null on dismiss, so a second
     * dismiss does nothing.
     */
    private BaseDialog deleteRecordDialog;
    private TextView tvAdd;

    /**
     * Closes the picker but keeps the reference, so a later call acts on the same instance again.
     */
    private void dismiss() {
        if (accountFastLoginDialog != null) {
            accountFastLoginDialog.dismiss();
        }
    }

    private void dismissDeleteRecordDialog() {
        if (deleteRecordDialog != null) {
            deleteRecordDialog.dismiss();
            deleteRecordDialog = null;
        }
    }

    /**
     * Needs accountFastLoginDialog already built and shown, because the list view is looked up
     * inside it.
     */
    private void initRecyclerView(Activity activity) {
        recyclerView = accountFastLoginDialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));

        recyclerView.setLayoutManager(new SyLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        adapter = new AccountListAdapter(activity);
        adapter.setRecItemClick(new RecyclerItemCallback<LoginResultBean.DataBean, AccountListAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, LoginResultBean.DataBean model, int tag, AccountListAdapter.ViewHolder holder) {
                // The delete tag comes from the adapter's delete button; every other tag is
                // treated as a login tap on the row.
                if (tag == AccountListAdapter.TAG_DELETE) {
                    if (ClickUtils.isFastClick(holder.itemView)) {
                        return;
                    }
                    // Refuses to remove the last record: with a count of 1 a toast is shown
                    // instead, so the picker never empties itself.
                    if (adapter.getItemCount() <= 1) {
                        ToastUtil.toast(ResourceUtil.getString("dradevan_delete_account_last_record_tip"));
                        return;
                    }
                    PowerReportPresent.reportToSdk(null, "app_select_account_delete");
                    showDeleteRecordConfirmDialog(activity, model);
                } else {
                    if (ClickUtils.isFastClick(holder.itemView)) {
                        LogTool.e("登录防爆点击");
                        return;
                    }
                    PowerReportPresent.reportToSdk(null, "app_select_account_login");
                    // Logs in with the stored alias and the password exactly as saved, using the
                    // LOGIN_DEFAULT type; only the error path is handled here.
                    LoginPresent.login(model.alias,"LOGIN_DEFAULT", model.password, new BaseHttpListener<LoginResultBean>() {
                        @Override
                        public void onError(Throwable e) {
                            // Re-reads storage after the failure. If no record remains, the picker
                            // closes and the user is routed to a fresh login screen; otherwise the
                            // list is rebuilt from what is now stored.
                            if (Kits.Empty.check(MMKVUtils.getUserInfoList())) {
                                dismiss();
                                if (Constants.CHANNEL_TYPE.equals("license")) {
                                    new AccountLoginDialog().show(activity);
                                } else {
                                    if (!Kits.Empty.check(Constants.PHONE_ONE_KEY_SECRET)) {
                                        DialogManage.dismissAllDialog();
                                        PowerOneKeyLoginPresent.showLoadingDialog(5000);
                                    } else {
                                        new MainLoginDialog().show(activity);
                                    }
                                }
                            } else {
                                adapter.clearData();
                                adapter.setData(MMKVUtils.getUserInfoList());
                            }
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.removeItemDecoration(null);
        // Initial fill; the same clear-then-set pair reloads the list after deletes and failed
        // logins.
        adapter.setData(MMKVUtils.getUserInfoList());
    }

    /**
     * Confirm deletes the record by alias in storage, then reloads the whole list from storage
     * rather than removing the row in place.
     */
    private void showDeleteRecordConfirmDialog(Activity activity, LoginResultBean.DataBean model) {
        deleteRecordDialog = new BaseDialog.Builder(activity, "ps_dialog_delete_account_record", getClass().getName() + "$DeleteRecord")
                .widthDp(280)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> {
                    PowerReportPresent.reportToSdk(null, "app_select_account_delete_cancel");
                    dismissDeleteRecordDialog();
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_delete"), v -> {
                    PowerReportPresent.reportToSdk(null, "app_select_account_delete_confirm");
                    MMKVUtils.deleteUserInfoAlias(model.alias);
                    dismissDeleteRecordDialog();
                    adapter.clearData();
                    adapter.setData(MMKVUtils.getUserInfoList());
                })
                .build();
        deleteRecordDialog.show();
        // Returning true for the back key consumes it, so this confirmation closes only through
        // its two buttons.
        deleteRecordDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Builds and shows the dialog before looking up views, because findViewById and
     * initRecyclerView read from the built dialog.
     */
    public void show(Activity activity) {
        accountFastLoginDialog = new BaseDialog.Builder(activity, "ps_dialog_account_fast_login", getClass().getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_add"), v -> {
                    PowerReportPresent.reportToSdk(null, "app_select_account_new");
                    // Closes the picker first. The license channel then opens account login. Other
                    // channels with a one-key secret close every managed dialog and show the
                    // one-key loading dialog with 5000 passed; without a secret they open the main
                    // login dialog.
                    dismiss();
                    if (Constants.CHANNEL_TYPE.equals("license")) {
                        new AccountLoginDialog().show(activity);
                    } else {
                        if (!Kits.Empty.check(Constants.PHONE_ONE_KEY_SECRET)) {
                            DialogManage.dismissAllDialog();
                            PowerOneKeyLoginPresent.showLoadingDialog(5000);
                        } else {
                            new MainLoginDialog().show(activity);
                        }
                    }
                })
                .build();
        accountFastLoginDialog.show();
        DialogManage.addDialogToStack(accountFastLoginDialog);
        PowerReportPresent.reportToSdk(null, "app_select_account");
        // Consumes the back key so the picker cannot be closed without choosing an action.
        accountFastLoginDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        llManage = accountFastLoginDialog.findViewById(ResourceUtil.getId(activity, "ll_manage"));
        tvManage = accountFastLoginDialog.findViewById(ResourceUtil.getId(activity, "tv_manage"));
        tvAdd = accountFastLoginDialog.findViewById(ResourceUtil.getId(activity, "tv_add"));
        llManage.setOnClickListener(v -> {
            toggleEditMode();
        });
        initRecyclerView(activity);
    }

    /**
     * Each tap on the manage area calls this once and flips between the two modes according to
     * isEditMode.
     */
    private void toggleEditMode() {
        if (isEditMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * enterEditMode and exitEditMode mirror each other, so a change to one must be matched in the
     * other to keep the label, the add button and the adapter consistent.
     */
    private void enterEditMode() {
        isEditMode = true;

        // 进入管理上报
        PowerReportPresent.reportToSdk(null, "app_select_account_manage");

        // 设置管理按钮文字为完成
        tvManage.setText(ResourceUtil.getString("dradevan_account_manage_done"));

        // 隐藏添加按钮
        tvAdd.setVisibility(View.GONE);

        // 在Adapter中进入编辑模式，通知删除按钮显示
        adapter.setEditMode(true);
    }

    private void exitEditMode() {
        isEditMode = false;

        // 设置管理按钮文字为管理
        tvManage.setText(ResourceUtil.getString("dradevan_account_manage"));

        // 显示添加按钮
        tvAdd.setVisibility(View.VISIBLE);

        // 在Adapter中退出编辑模式，只显示点击切换功能
        adapter.setEditMode(false);
    }

}
