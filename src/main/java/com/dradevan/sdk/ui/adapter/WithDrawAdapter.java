/*
 * Binds each withdrawal amount tier to a grid cell that shows its amount and remaining count. The
 * selection lives in the data items, not in the adapter: a tap rewrites isSelect across the whole
 * list and then calls recItemClick. The click handler calls no notify method, so the selected look
 * on screen changes only when the list is bound again.
 */
package com.dradevan.sdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradevan.base.ui.recycler.BaseAdapter;
import com.dradevan.base.util.ResourceUtil;
import com.dradevan.sdk.bean.RedPacketInfoBean;

import java.math.BigDecimal;

/**
 * 红包提现金额格子。点击还有剩余次数的金额：选中它（isSelect=1，其余 0）并回调，tag 恒为 0。
 */
public class WithDrawAdapter extends BaseAdapter<RedPacketInfoBean.DataBean.DetailBean, WithDrawAdapter.ViewHolder> {

    public WithDrawAdapter(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "ps_adapter_withdraw_item";
    }

    @Override
    public ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedPacketInfoBean.DataBean.DetailBean item = data.get(position);
        // 0.30 显示为 0.3，1.00 显示为 1
        String amount = BigDecimal.valueOf(item.amount).stripTrailingZeros().toPlainString();
        // The amount string, already stripped of trailing zeros, fills the
        // dradevan_withdraw_amount format; the count is passed as an int to
        // dradevan_withdraw_times.
        holder.tvAmount.setText(String.format(ResourceUtil.getString("dradevan_withdraw_amount"), amount));
        holder.tvTimes.setText(String.format(ResourceUtil.getString("dradevan_withdraw_times"), item.available_times));
        // Selected and enabled state are set on every bind, so a recycled cell never keeps the
        // state of the tier it showed before.
        holder.itemView.setSelected(item.isSelect == 1);
        holder.itemView.setEnabled(item.available_times > 0);
        holder.itemView.setOnClickListener(v -> {
            // A tier with no remaining count ignores the tap and leaves the current selection as
            // it is.
            if (item.available_times <= 0) {
                return;
            }
            // Compared by identity: only the tapped item gets 1 and every other item gets 0, even
            // one with the same amount.
            for (RedPacketInfoBean.DataBean.DetailBean detail : data) {
                detail.isSelect = detail == item ? 1 : 0;
            }
            if (recItemClick != null) {
                // The position passed is the one captured when this cell was bound.
                recItemClick.onItemClick(position, item, 0, holder);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvAmount;
        private final TextView tvTimes;

        public ViewHolder(View view) {
            super(view);
            // View ids are resolved by name through the item view's own context.
            tvAmount = view.findViewById(ResourceUtil.getId(view.getContext(), "tv_amount"));
            tvTimes = view.findViewById(ResourceUtil.getId(view.getContext(), "tv_times"));
        }
    }
}
