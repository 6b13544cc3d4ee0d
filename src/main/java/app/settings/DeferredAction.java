/*
 * Bundles an int kind with a target object so one Runnable class can carry many small deferred UI
 * and background steps. Callers post it to a handler or view, and run() picks the branch by kind,
 * casts target to the type that branch needs and performs that step. SupportOverlay, for example,
 * posts kind 0 to finish its check after a short delay. Kind 4 wraps another DeferredAction and
 * re-posts it to the application's mainHandler, so a step can be forwarded to that handler's
 * thread.
 */
package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMLoginFormActivity;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Lists.RTMShuffleListView;

import app.compat.BackgroundTask;
import app.listdrag.BaseListView;
import app.listdrag.DragDropDecoration;
import app.listdrag.StickyHeaderList;
import app.overlay2.AttachmentOverlayView;
import app.settings2.AttachmentsSettings;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.StateSaver;
import app.taskcell.SwipeAnimationListener;
import app.taskcell.SwipeDismissRow;
import app.ui.BellNotifController;
import app.ui.QualeDexController;
import app.ui.TaskCardColumn;
import app.ui.TaskListColumn;

import java.util.ArrayList;
import java.util.HashMap;

public final class DeferredAction implements Runnable {
    /**
     * Selects the branch in run(). Any value without its own case, such as 1 or 14, falls to the
     * default swipe-dismiss step.
     */
    public final int kind;
    /**
     * Must be an instance of the type that the kind's branch casts to, or run() throws
     * ClassCastException.
     */
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Any kind without a case runs this step and expects a SwipeAnimationListener. The
            // row offset is reset to 0 before the callback learns the swipe direction: 13 when
            // toRight is set, 14 otherwise.
            default:
                SwipeDismissRow.updateDismissing(false);
                SwipeAnimationListener anim = (SwipeAnimationListener) this.target;
                anim.owner.setOffset(0, false);
                if (anim.owner.dismissCallback != null) {
                    anim.owner.dismissCallback.dismissItem(anim.toRight ? 13 : 14, anim.owner.baseOffset, null);
                }
                break;
            // Runs the support check that SupportOverlay.onClick posted 10 ms after hiding its
            // button and showing the progress bar.
            case 0:
                ((SupportOverlay) this.target).finishCheck();
                break;
            case 2:
                // A new BackgroundTask is built from the map on every run, so running this action
                // twice starts two tasks.
                new BackgroundTask((HashMap) this.target).execute();
                break;
            case 3:
                // The target is a list of entries, each an ArrayList of [StateSaver, String id,
                // Bundle data]. With one entry, only that entry is saved. With more, the loop
                // saves every entry, including the first, once each. For example, two entries give
                // two saveState calls.
                ArrayList destinations = (ArrayList) this.target;
                ArrayList action = (ArrayList) destinations.get(0);
                String id = (String) action.get(1);
                Bundle data = (Bundle) action.get(2);
                if (destinations.size() == 1) {
                    ((StateSaver) action.get(0)).saveState(data, id);
                } else {
                    for (ArrayList dest : (ArrayList<ArrayList>) destinations) {
                        ((StateSaver) dest.get(0)).saveState((Bundle) dest.get(2), (String) dest.get(1));
                    }
                }
                break;
            case 4:
                // The target must itself be a DeferredAction; it runs later on the thread of the
                // application's mainHandler.
                RTMApplication.instance.mainHandler.post((DeferredAction) this.target);
                break;
            case 5:
                AttachmentsSettings panel = (AttachmentsSettings) this.target;
                // The content is filled in first, then faded from fully transparent to opaque over
                // 300 ms.
                panel.onContentReady(panel.contentLayout);
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(300L);
                panel.contentLayout.startAnimation(fade);
                break;
            case 6:
                // A failing startSession is only logged, so this branch never lets the exception
                // leave run().
                try {
                    ((RTMActivity) this.target).app.startSession(false);
                } catch (Exception e) {
                    AppUtils.logException("RTMActivity", "init() threw exception", e);
                }
                break;
            case 7:
                RTMLoginFormActivity activity = (RTMLoginFormActivity) this.target;
                // Focus and keyboard are skipped if the field is absent. Flag 2 is
                // InputMethodManager.SHOW_FORCED.
                EditText name = activity.findViewById(R.id.username_field);
                if (name != null) {
                    name.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(name, 2);
                    }
                }
                break;
            case 8:
                RTMWelcomeActivity welcome = (RTMWelcomeActivity) this.target;
                welcome.updateButtonsBackground(4);
                break;
            case 9:
                BellNotifController bell = (BellNotifController) this.target;
                // Groups are rebuilt first; if the selected group ends up with no members, the
                // view falls back to the group list.
                bell.rebuildGroups();
                if (bell.selectedGroup.members.size() == 0) {
                    bell.showGroups();
                }
                break;
            case 10:
                QualeDexController sac = (QualeDexController) this.target;
                Context ctx = RTMColumnActivity.getInstance();
                // Both an editor and a current RTMColumnActivity are required before focusing the
                // input and forcing the keyboard with flag 2.
                if (sac.editor != null && ctx != null) {
                    View input = sac.editor.input;
                    if (input != null) {
                        input.requestFocus();
                        InputMethodManager im = (InputMethodManager) ctx.getSystemService("input_method");
                        im.showSoftInput(input, 2);
                    }
                }
                break;
            case 11:
                TaskCardColumn card = (TaskCardColumn) this.target;
                // The sub-column is always refreshed. Tasks load here only on tablets and only
                // until the column has loaded once.
                card.subColumn.refreshList(true, true);
                if (!card.loadedOnce && DisplayDimens.isTablet) {
                    card.loadTasks(true);
                }
                break;
            case 12:
                TaskListColumn column = (TaskListColumn) this.target;
                // The flushDone flag keeps a repeated run from flushing the same pending changes
                // again.
                if (!column.flushDone) {
                    column.flushPendingChanges();
                }
                break;
            case 13:
                RTMMenuOverlay overlay = (RTMMenuOverlay) this.target;
                // Event type 8 is TYPE_VIEW_FOCUSED, sent to the menu and to its first child so
                // that accessibility services report the opened menu.
                overlay.menuLayout.sendAccessibilityEvent(8);
                overlay.menuLayout.getChildAt(0).sendAccessibilityEvent(8);
                break;
            case 15:
                AttachmentOverlayView overlay2 = (AttachmentOverlayView) this.target;
                // Each run adds startProgress divided by PROGRESS_DELAY_DIVISOR to the current
                // progress, so the step size depends only on the starting value.
                float step = overlay2.startProgress / AttachmentOverlayView.PROGRESS_DELAY_DIVISOR;
                AttachmentOverlayView.advanceProgress(overlay2, overlay2.currentProgress + step);
                break;
            case 16:
                DragDropDecoration decor = (DragDropDecoration) this.target;
                // Ends the pending long press and turns dragging on before the drag image is
                // built.
                decor.longPressTask = null;
                if (true != decor.dragEnabled) {
                    decor.dragEnabled = true;
                }
                View holder = decor.dragHandle;
                // Records the handle's current bounds. dragBounds is a separate copy, so moving
                // the drag image leaves itemBounds at the original place. Bitmap.createBitmap
                // rejects a zero width or height, so the handle must already be laid out.
                decor.itemBounds = new Rect(holder.getLeft(), holder.getTop(), holder.getRight(), holder.getBottom());
                decor.dragBounds = new Rect(decor.itemBounds);
                Bitmap bm = Bitmap.createBitmap(decor.itemBounds.width(), decor.itemBounds.height(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bm);
                // Draws the handle into an ARGB_8888 bitmap of the same size, which becomes the
                // floating drawable placed at dragBounds.
                holder.draw(c);
                BitmapDrawable bd = new BitmapDrawable(holder.getResources(), bm);
                bd.setBounds(decor.dragBounds);
                decor.dragDrawable = bd;
                // Remembers the adapter position being dragged, then redraws the list and its
                // decorations so that the drag image appears.
                decor.draggedPosition = decor.recyclerView.getChildPosition(decor.dragHandle);
                decor.recyclerView.invalidate();
                decor.recyclerView.invalidateItemDecorations();
                break;
            case 17:
                RTMShuffleListView.runPendingAction((RTMShuffleListView) this.target);
                break;
            case 18:
                BaseListView loc = (BaseListView) this.target;
                // Applies the stored position and offset, then refreshes the overlay to match the
                // new scroll.
                loc.scrollToPosition(loc.pendingPosition, loc.pendingOffset, false);
                loc.updateOverlay();
                break;
            case 19:
                StickyHeaderList list = (StickyHeaderList) this.target;
                // The pending item is cleared after highlighting, so each request is applied once.
                list.highlightItem(list.pendingItem);
                list.pendingItem = null;
                break;
        }
    }
}
