/*
 * Linear layout manager whose layout pass logs an IndexOutOfBoundsException instead of letting it
 * crash the app.
 */
package com.dradevan.base.ui.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dradevan.base.util.LogTool;

/**
 * LinearLayoutManager 在数据刷新与布局交错时可能抛 IndexOutOfBoundsException，这里只记日志不崩溃
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // LogTool.e writes only while LogTool.isDebug is on. With it off, the caught exception is
        // dropped without any trace, and the layout pass that threw stays unfinished.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogTool.e(e);
        }
    }
}
