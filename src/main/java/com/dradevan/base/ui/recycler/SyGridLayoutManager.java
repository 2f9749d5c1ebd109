/*
 * Grid layout manager whose layout pass logs an IndexOutOfBoundsException instead of letting it
 * crash the app.
 */
package com.dradevan.base.ui.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dradevan.base.util.LogTool;

/**
 * GridLayoutManager 同 SyLinearLayoutManager：布局时的 IndexOutOfBoundsException 只记日志
 */
public class SyGridLayoutManager extends GridLayoutManager {

    public SyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, and that layout pass is left unfinished. Any
        // other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogTool.e(e);
        }
    }
}
