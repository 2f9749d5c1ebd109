/*
 * Base RecyclerView adapter that owns its own item list and refreshes the whole list after every
 * change. Subclasses supply the layout name and a holder factory, and may bind clicks through
 * recItemClick, which this class never calls.
 */
package com.dradevan.base.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradevan.base.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：行布局按名字 getLayoutName() 加载，点击回调 recItemClick 由子类触发。
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    /**
     * Items are copied in, so later changes to the caller's list are not seen.
     */
    protected final List<T> data = new ArrayList<>();
    /**
     * Set by setRecItemClick; may be null, and this class never invokes it.
     */
    protected RecyclerItemCallback<T, VH> recItemClick;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * 替换全部数据，null 视为空列表
     */
    public void setData(List<T> dataList) {
        // Clears first, so setData(null) leaves the list empty and still refreshes.
        data.clear();
        if (dataList != null) {
            data.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the end; null adds nothing but still triggers a full refresh.
     */
    public void addData(List<T> dataList) {
        if (dataList != null) {
            data.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setRecItemClick(RecyclerItemCallback<T, VH> recItemClick) {
        this.recItemClick = recItemClick;
    }

    public abstract String getLayoutName();

    public abstract VH newViewHolder(View convertView);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is looked up by name on every holder creation; attachToRoot is false so
        // the RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, getLayoutName()), parent, false);
        return newViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
