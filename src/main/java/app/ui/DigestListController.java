/*
 * Runs a task list column inside a digest overlay. When an overlay is given, overlay queueing,
 * reloads, sorts and task-change notices are sent to it instead of the base column; reloads and
 * sorts then become refreshDigest calls. With no overlay, reload, sort and task-change handling
 * fall back to the superclass, and overlay calls are dropped. Tapping a task row opens the column
 * activity on that task and closes the overlay. canHandleList refuses any list that holds a task
 * whose id is in selectedIds.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.BaseListView;
import app.model.Task;
import app.tasks.ui.TaskCardMode;
import app.taskcell.SwipeableTaskRow;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Dialogs.RTMDigestOverlay;

import java.util.ArrayList;
import java.util.HashMap;

public final class DigestListController extends TaskListColumn {
    /**
     * Keyed by task id and null by default, so every list is accepted until ids are put here.
     */
    public HashMap selectedIds = null;
    /**
     * May be null, and each method below checks it before use.
     */
    public final RTMDigestOverlay overlay;

    public DigestListController(Context context, RTMDigestOverlay rTMDigestOverlay) {
        super(context);
        this.overlay = rTMDigestOverlay;
    }

    @Override
    public final boolean canHandleList(ArrayList arrayList) {
        // Example: with selectedIds holding "a", the list of tasks "b", "a" returns false at the
        // second task. A null or empty map skips the loop and returns true.
        HashMap hashMap = this.selectedIds;
        if (hashMap != null && hashMap.size() > 0) {
            for (Task task2 : (ArrayList<Task>) arrayList) {
                if (this.selectedIds.containsKey(task2.taskId)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final void createListViews() {
        super.createListViews();
        // The digest list has no footer row.
        this.adapter.animateItems = false;
    }

    @Override
    public final void dismissOverlay(RTMOverlayController rTMOverlayController, boolean z) {
        RTMOverlayController rTMOverlayController2 = this.overlay;
        if (rTMOverlayController2 != null) {
            rTMOverlayController2.dismissOverlay(rTMOverlayController, z);
        }
    }

    @Override
    public final void enqueueOverlay(RTMOverlayController rTMOverlayController) {
        RTMOverlayController rTMOverlayController2 = this.overlay;
        if (rTMOverlayController2 != null) {
            rTMOverlayController2.enqueueOverlay(rTMOverlayController);
        }
    }

    @Override
    public final ArrayList getVisibleTasks() {
        // Collapses the header to a zero-size, text-only card on every call, before the task list
        // is read.
        this.headerView.setMode(TaskCardMode.TEXT_ONLY, new AbsListView.LayoutParams(0, 0), true, false);
        ArrayList arrayList = this.visibleTasks;
        // Callers get null, not an empty list, when there is nothing to show.
        return arrayList == null || arrayList.size() <= 0 ? null : this.visibleTasks;
    }

    @Override
    public final void onItemClick(BaseListView baseListView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getPosition();
        View view = viewHolder.itemView;
        // The holder's position indexes the adapter. Only a real task shown in a SwipeableTaskRow
        // goes on to open the activity.
        Task task2 = (Task) this.adapter.getItem(position);
        if (task2 != null && (view instanceof SwipeableTaskRow)) {
            RTMDigestOverlay rTMDigestOverlay = this.overlay;
            if (rTMDigestOverlay != null) {
                // Targets RTMColumnActivity with launch target 1 and the tapped task's id, and
                // marks the launch as coming from the launcher.
                Intent intent = new Intent();
                intent.setClass(rTMDigestOverlay, RTMColumnActivity.class);
                intent.putExtra("c_launchTo", 1);
                intent.putExtra("c_itemId", task2.taskId);
                intent.putExtra("fromLauncher", true);
                intent.addFlags(268435456);
                rTMDigestOverlay.startActivity(intent);
                // The overlay finishes after starting the activity, so it does not stay open
                // behind it.
                rTMDigestOverlay.finish();
            }
        }
    }

    @Override
    public final void onItemLongClick(BaseListView baseListView, RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * With an overlay, only a change whose senderId is "undo" refreshes the digest, and every
     * other change is ignored. The base handling runs only when there is no overlay.
     */
    @Override
    public final void onTaskChangedFallback(Bundle bundle) {
        RTMOverlayController rTMOverlayController = this.overlay;
        if (rTMOverlayController != null) {
            String str = null;
            if (bundle != null) {
                str = bundle.getString("senderId");
            }
            if (str != null && str.equals("undo")) {
                ((RTMDigestOverlay) rTMOverlayController).refreshDigest(true);
                return;
            }
            return;
        }
        super.onTaskChangedFallback(bundle);
    }

    /**
     * With an overlay, the flag passed in is ignored and the digest is always refreshed with true.
     */
    @Override
    public final void reloadTasks(boolean z) {
        RTMDigestOverlay rTMDigestOverlay = this.overlay;
        if (rTMDigestOverlay != null) {
            rTMDigestOverlay.refreshDigest(true);
        } else {
            super.reloadTasks(z);
        }
    }

    /**
     * With an overlay, the sort key is ignored and the digest is refreshed with false.
     */
    @Override
    public final void sortTasks(int i) {
        RTMDigestOverlay rTMDigestOverlay = this.overlay;
        if (rTMDigestOverlay != null) {
            rTMDigestOverlay.refreshDigest(false);
        } else {
            super.sortTasks(i);
        }
    }
}
