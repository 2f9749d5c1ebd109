/*
 * Binds saved login accounts (LoginResultBean.DataBean) to rows that show an account name, a
 * login-type icon, a last-login badge, a login button and a delete icon. setEditMode switches all
 * rows between normal mode and delete mode and rebinds the list. Clicks go to the base adapter's
 * recItemClick with one of the TAG_ codes. A row click sends TAG_DELETE in edit mode and
 * TAG_SELECT otherwise, and the login button sends TAG_LOGIN.
 */
package com.dradevan.sdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevan.base.bean.LoginResultBean;
import com.dradevan.base.ui.recycler.BaseAdapter;
import com.dradevan.base.util.ResourceUtil;

import java.util.List;

public class AccountListAdapter extends BaseAdapter<LoginResultBean.DataBean, AccountListAdapter.ViewHolder> {

    /**
     * These are the action codes passed as the tag argument of recItemClick.onItemClick.
     */
    public static int TAG_SELECT=0;
    public static int TAG_LOGIN=1;

    public static int TAG_DELETE=2;

    /**
     * The row click listener reads this field when the click happens, so a mode change affects
     * clicks even before a row is bound again.
     */
    private boolean isEditMode=false;

    public AccountListAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<LoginResultBean.DataBean> dataList) {
        super.addData(dataList);
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // A full rebind is needed because the visibility of every row depends on the mode.
        notifyDataSetChanged();
    }

    @Override
    public String getLayoutName() {
        return "ps_adapter_accoun_item";
    }

    @Override
    public ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LoginResultBean.DataBean item = data.get(position);
        // In edit mode only the delete icon shows, so the login button cannot be clicked while
        // editing.
        if (isEditMode){
            holder.tvLastLogin.setVisibility(View.GONE);
            holder.tvLogin.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
        }else {
            // The last-login badge shows only when is_last_login equals 1.
            holder.tvLastLogin.setVisibility(item.is_last_login==1?View.VISIBLE:View.GONE);
            holder.tvLogin.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.GONE);
        }
        holder.tvAccount.setText(item.show_account);
        // Phone and one-key logins share one icon. Any other login_type sets no image, so a
        // recycled row keeps the icon it showed before.
        switch (item.login_type) {
            case "LOGIN_USER":
                holder.ivLoginType.setImageResource(ResourceUtil.getDrawableId(context, "ps_new_login_account"));
                break;
            case "LOGIN_PHONE":
            case "LOGIN_ONEKEY":
                holder.ivLoginType.setImageResource(ResourceUtil.getDrawableId(context, "ps_new_login_phone_large"));
                break;
            case "LOGIN_VISITOR":
                holder.ivLoginType.setImageResource(ResourceUtil.getDrawableId(context, "ps_new_login_fast"));
                break;
            case "LOGIN_WEIXIN":
                holder.ivLoginType.setImageResource(ResourceUtil.getDrawableId(context, "ps_new_login_wechat"));
                break;
        }

        // Listeners are replaced on each bind and capture the position and item of that bind.
        holder.itemView.setOnClickListener(v -> {
            if (recItemClick != null)
                recItemClick.onItemClick(position, item, isEditMode?TAG_DELETE:TAG_SELECT, holder);
        });
        holder.tvLogin.setOnClickListener(v -> {
            if (recItemClick!=null){
                recItemClick.onItemClick(position,item,TAG_LOGIN,holder);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLoginType;
        private final TextView tvAccount;
        private final TextView tvLastLogin;
        private final TextView tvLogin;
        private final ImageView ivDelete;

        public ViewHolder(View view) {
            super(view);
            // View ids are looked up by name through ResourceUtil, using the row view's own
            // context.
            ivLoginType = view.findViewById(ResourceUtil.getId(view.getContext(), "iv_login_type"));
            tvAccount = view.findViewById(ResourceUtil.getId(view.getContext(), "tv_account"));
            tvLastLogin = view.findViewById(ResourceUtil.getId(view.getContext(), "tv_last_login"));
            tvLogin = view.findViewById(ResourceUtil.getId(view.getContext(), "tv_login"));
            ivDelete = view.findViewById(ResourceUtil.getId(view.getContext(), "iv_delete"));
        }
    }
}
