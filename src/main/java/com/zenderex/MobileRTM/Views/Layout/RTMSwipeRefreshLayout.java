/*
 * Pull-to-refresh container that starts a sync when pulled and stops its spinner when the shared
 * executor pool delivers "AppSyncActivityEnded" through saveState. The constructor sets a blue
 * color scheme, makes the view its own refresh listener and registers it as an observer; finalize
 * removes the observer. canChildScrollUp decides whether the pull gesture may start.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.qualedex.SharedExecutors;
import app.qualedex.StateSaver;
import app.listdrag.BaseListView;

import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;

public class RTMSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, StateSaver {

    public BaseListView parentTable;
    public LinearLayoutManager layoutManager;

    @Override
    public final boolean canChildScrollUp() {
        // Returning true tells SwipeRefreshLayout the child can still scroll up, which blocks the
        // pull, so an enabled drag always suppresses refresh.
        if (parentTable != null && parentTable.isDragEnabled())
            return true;
        // Refresh is allowed only when item 0 is fully visible. On an empty list the position is
        // RecyclerView.NO_POSITION (-1), so the pull stays blocked.
        if (layoutManager != null)
            return (layoutManager.findFirstCompletelyVisibleItemPosition() != 0);
        return super.canChildScrollUp();
    }

    @Override
    public final void onRefresh() {
        // Refresh tasks
        if (!RTMApplication.debugEnabled) {
            RTMSyncReceiver.sync();
        }
    }

    public RTMSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setColorSchemeColors(Color.BLUE);
        this.setOnRefreshListener(this);
        SharedExecutors.pool.addObserver(this, "AppSyncActivityEnded");
    }

    @Override
    public final void finalize() {
        SharedExecutors.pool.removeObserver(this, "AppSyncActivityEnded");
    }

    @Override
    public final void saveState(Bundle data, String action) {
        switch (action) {
            case "AppSyncActivityEnded":
                // Any other action is ignored.
                setRefreshing(false);
                break;
        }
    }

    public void setParentTable(BaseListView parent) {
        parentTable = parent;
    }
}
