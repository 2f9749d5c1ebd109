/*
 * Base class for row click callbacks. onItemClick does nothing by default, so subclasses override
 * only what they need.
 */
package com.dradevan.base.ui.recycler;

/**
 * 列表行点击回调，tag 区分同一行上的不同操作
 */
public abstract class RecyclerItemCallback<T, VH> {

    public void onItemClick(int position, T model, int tag, VH holder) {
    }
}
