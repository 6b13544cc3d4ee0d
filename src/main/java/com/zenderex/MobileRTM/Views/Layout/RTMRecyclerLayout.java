/*
 * LinearLayoutManager that links two RecyclerView callbacks to an optional BaseListView. After
 * each child layout pass it runs the list's pending scroll, and on each scroll-state change it
 * forwards the new state to the list's callback.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.BaseListView;

public class RTMRecyclerLayout extends LinearLayoutManager {

    /**
     * May stay null; both overrides check it before use.
     */
    public BaseListView table;

    public RTMRecyclerLayout(Context context) {
        super(context);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Calling super first means the items are laid out before the pending scroll runs.
        super.onLayoutChildren(recycler, state);
        if (table != null)
            table.runPendingScroll();
    }

    @Override
    public final void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (table != null && table.scrollCallback != null)
            table.scrollCallback.onItemIndexChanged(table, state);
    }
}
