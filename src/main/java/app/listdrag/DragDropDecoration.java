/*
 * Lets the user drag a row by its handle to reorder tasks within one section, acting as both the
 * list's touch listener and an item decoration. onInterceptTouchEvent arms a delayed long-press
 * action when a touch lands on a visible drag handle, and claims the gesture on a later move once
 * dragEnabled is set and no long press is pending. onTouchEvent then moves dragBounds with the
 * finger, drives the RecyclerView's EdgeScroller near the top and bottom, and on release works out
 * the drop index and reorders the task. getItemOffsets and onDrawOver read the shared
 * draggedPosition, dragBounds and dragDrawable to open a gap and paint the floating row.
 */
package app.listdrag;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Views.Lists.RTMRecyclerView;

import app.settings.DeferredAction;
import app.qualedex.DisplayDimens;
import app.taskcell.DraggableFrameLayout;
import app.tasklist.TaskAdapter;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.model.SortableList;
import app.model.Task;
import app.ui.TaskListColumn;

import java.util.ArrayList;

public final class DragDropDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public StickyHeaderList adapter;
    public BitmapDrawable dragDrawable;
    public boolean dragEnabled;
    public RTMRecyclerView recyclerView;

    public final Paint dragPaint = new Paint();
    /**
     * -1 means no drag in progress; getItemOffsets and onTouchEvent both branch on it.
     */
    public int draggedPosition = -1;
    /**
     * Fraction of the list height used as each edge's auto-scroll zone.
     */
    public final float dragScale = 0.12f;
    public final float dragAlpha = 0.7f;
    public int dragBackgroundColor = ThemeManager.colorFor(ThemeColor.dragDropBackground);

    /**
     * Finger distance below the row's top when the drag began, so the floating image keeps its
     * grip point.
     */
    public int dragOffset;
    public Rect itemBounds;
    public int lastY; // for auto scrolling
    public Rect dragBounds;

    public final ScrollOffsetListener autoScroller = new ScrollOffsetListener(this);
    public boolean dragging = false;
    public int touchStartY; // for autoScroll
    public int downY;
    /**
     * Bound to the main looper, so the delayed long-press action runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DeferredAction longPressTask;
    public DraggableFrameLayout dragHandle = null;
    /**
     * Handle bounds in RecyclerView coordinates, grown by the touch slop on every side.
     */
    public final Rect handleRect = new Rect();

    /**
     * Edge scrolling towards a side is allowed only once the finger has moved at least dp10 that
     * way from touchStartY.
     */
    public boolean scrolledUp = false;
    public boolean scrolledDown = false;

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (dragDrawable != null) {
            // The floating row is painted at 70% opacity (alpha 178) over a solid rectangle in the
            // theme's drag background colour.
            dragDrawable.setAlpha((int) (dragAlpha * 255));
            dragPaint.setColor(dragBackgroundColor);
            canvas.drawRect(dragBounds, dragPaint);
            dragDrawable.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (draggedPosition != -1) { // we're dragging!
            int pos = parent.getChildPosition(view);
            if (adapter != null) {
                RtmIndexPath thisRow = adapter.taskAdapter.createItemRange(pos);
                RtmIndexPath selectedRow = adapter.taskAdapter.createItemRange(draggedPosition);
                // only rows of view type 2 in the dragged row's section make room
                if (adapter.taskAdapter.getItemViewType(pos) != 2 || thisRow.section != selectedRow.section) {
                    // Rows outside the drag keep the superclass offsets and are made visible
                    // again.
                    view.setVisibility(View.VISIBLE);
                    return;
                }
            }

            if (pos == draggedPosition) { // hide the selected row, its image is drawn over the list
                view.setVisibility(View.INVISIBLE);

            } else { // position all affected views with the appropriate margins
                view.setVisibility(View.VISIBLE);
                // Midpoint of the floating row; the half height is integer-divided before it is
                // added.
                float targetPosition = dragBounds.top + dragBounds.height() / 2;

                if (pos > draggedPosition && view.getTop() < targetPosition) {
                    // Rows below the dragged one whose top is above the midpoint slide up by the
                    // covered fraction of their height, capped at 1, times the dragged height.
                    // Example: dragged height 100 at top 250 gives midpoint 300; a row at top 260,
                    // height 80, gets 0.5, so top -50 and bottom +50 shift it up 50 while the
                    // space it takes stays the same.
                    float position = (targetPosition - view.getTop()) / view.getHeight();
                    if (position > 1.0f) {
                        position = 1.0f;
                    }

                    outRect.top = -(int) (dragBounds.height() * position);
                    outRect.bottom = (int) (dragBounds.height() * position);
                }

                if (pos < draggedPosition && view.getBottom() > targetPosition) {
                    // The mirror case: rows above the dragged one whose bottom is below the
                    // midpoint slide down by the same rule.
                    float position = (view.getBottom() - targetPosition) / view.getHeight();
                    if (position > 1.0f) {
                        position = 1.0f;
                    }

                    outRect.top = (int) (dragBounds.height() * position);
                    outRect.bottom = -(int) (dragBounds.height() * position);
                }
            }

        } else { // not dragging!
            outRect.top = 0;
            outRect.bottom = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            dragHandle = null;
            dragging = false;

            // Tracking starts only on a DraggableFrameLayout row whose drag handle exists and is
            // visible; any other down event leaves dragHandle null.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (!(child instanceof DraggableFrameLayout)) {
                return false;
            }

            final DraggableFrameLayout view = (DraggableFrameLayout) child;
            if (view == null) {
                return false;
            }

            final View handle = view.getDragHandleView();
            if (handle == null) {
                return false;
            }

            if (handle.getVisibility() != View.VISIBLE) {
                return false;
            }

            touchStartY = (int) e.getY();
            dragHandle = view;

            final DraggableFrameLayout v = dragHandle;
            final View h = v.getDragHandleView();
            int[] vCoordinates = new int[2];
            v.getLocationInWindow(vCoordinates);

            int[] hCoordinates = new int[2];
            h.getLocationInWindow(hCoordinates);

            // The handle's offset inside its row, taken from window coordinates, is added to the
            // row's position so handleRect matches the event's coordinates.
            int offX = hCoordinates[0] - vCoordinates[0];
            int offY = hCoordinates[1] - vCoordinates[1];

            int fudge = ViewConfiguration.getTouchSlop();
            handleRect.left = v.getLeft() + offX - fudge;
            handleRect.top = v.getTop() + offY - fudge;
            handleRect.right = v.getLeft() + offX + h.getWidth() + fudge;
            handleRect.bottom = v.getTop() + offY + h.getHeight() + fudge;

            // A touch on the handle schedules the long-press action 200 ms later; the down event
            // is never consumed, so ordinary scrolling and clicks still reach the list.
            if (handleRect.contains((int) e.getX(), (int) e.getY())) {
                if (longPressTask == null) {
                    longPressTask = new DeferredAction(16, this);
                }

                handler.postDelayed(longPressTask, 200);
            } else {
                dragHandle = null;
            }
            return false;

        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragHandle != null) { // we've got tracking!
                if (longPressTask != null) { // check the finger hasn't made a break for it yet
                    // Leaving the handle area before the long press fires cancels it.
                    if (!handleRect.contains((int) e.getX(), (int) e.getY())) {
                        if (longPressTask != null) {
                            handler.removeCallbacks(longPressTask);
                        }
                        longPressTask = null;
                    }
                } else if (dragEnabled) { // start dragging
                    // Returning true claims the gesture, so the rest of it goes to onTouchEvent.
                    dragging = true;
                    dragOffset = (downY = (int) e.getY()) - dragHandle.getTop();
                    lastY = downY;
                    return true;
                }
            }
        } else { // clean up
            // Up, cancel and other actions drop any pending long press.
            if (longPressTask != null) {
                handler.removeCallbacks(longPressTask);
            }
            longPressTask = null;

            if (dragEnabled) {
                // An active drag is passed on to onTouchEvent so the drop is handled there;
                // otherwise the armed drag is disabled, the edge scroller stopped and drag state
                // reset.
                if (dragging) {
                    return true;
                } else if (dragEnabled) { // cleanup
                    dragEnabled = false;

                    final EdgeScroller scroller = recyclerView.edgeScroller;
                    if (scroller.active) {
                        scroller.active = false;
                        recyclerView.invalidate();
                        recyclerView.invalidateItemDecorations();
                    }
                }

                draggedPosition = -1; // reset
                dragDrawable = null;
                recyclerView.invalidateItemDecorations();
                scrolledUp = false;
                scrolledDown = false;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (e.getAction() == MotionEvent.ACTION_UP && draggedPosition != -1) {
                // figure out what index in the list the user has dropped the row on
                int count = rv.getLayoutManager().getChildCount();
                // Each visible row except the dragged one is classed by its midpoint: lastAbove
                // keeps the highest position above the floating row's midpoint, firstBelow the
                // lowest at or below it.
                float middle = dragBounds.top + dragBounds.height() / 2;
                int lastAbove = 0; int firstBelow = Integer.MAX_VALUE;

                for (int i = 0; i < count; i++) {
                    View child = rv.getLayoutManager().getChildAt(i);
                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    int position = rv.getChildPosition(child);
                    if (position != draggedPosition) {
                        float childMiddle = child.getTop() + child.getHeight() / 2;
                        if (middle > childMiddle) {
                            if (position > lastAbove) {
                                lastAbove = position;
                            }
                        } else if (middle <= childMiddle) {
                            if (position < firstBelow) {
                                firstBelow = position;
                            }
                        }
                    }
                }

                int targetPosition;
                // With a row below, the drop lands just before it, counted after removing the
                // dragged row: dragged 5, firstBelow 2 gives 2; dragged 2, firstBelow 6 gives 5.
                // With none below, it lands after lastAbove: dragged 3, lastAbove 8 gives 8.
                if (firstBelow != Integer.MAX_VALUE) {
                    targetPosition = firstBelow;
                    if (targetPosition < draggedPosition) {
                        targetPosition += 1;
                    }
                    targetPosition -= 1;
                } else {
                    targetPosition = lastAbove;
                    if (targetPosition < draggedPosition) {
                        targetPosition += 1;
                    }
                }

                if (adapter != null && draggedPosition != targetPosition && adapter.selectionListener != null) {
                    boolean moved = false;
                    RtmIndexPath p1 = adapter.taskAdapter.createItemRange(draggedPosition);
                    RtmIndexPath p2 = adapter.taskAdapter.createItemRange(targetPosition);
                    // Moves across sections are not applied.
                    if (p1.section == p2.section) {
                        moved = true;
                    }

                    if (moved) {
                        final TaskListColumn column = adapter.selectionListener;
                        final TaskAdapter taskAdapter = column.listView.taskAdapter;
                        final Task task = (Task) taskAdapter.getItem(draggedPosition);
                        // The task is moved in the column's adapter first; if insertTask reports
                        // failure it goes back to draggedPosition and nothing is notified.
                        taskAdapter.removeItem(draggedPosition);
                        moved = taskAdapter.insertTask(task, targetPosition);

                        if (moved) {
                            // Walks back from the row before the drop to the nearest task with a
                            // known position under the list's sort key, reading extras first and
                            // otherwise asking the current filter and caching the answer. Tasks
                            // passed on the way have no position and are prepended to toBeMoved,
                            // so they move with the dragged task in their present order.
                            int index = targetPosition - 1;
                            Task preceedingTask = (Task) taskAdapter.getItem(index);
                            ArrayList<String> toBeMoved = new ArrayList<>();
                            toBeMoved.add(task.taskId);

                            String sortKey = column.listSource.getSortKey();
                            Integer position = null;

                            while (preceedingTask != null) {
                                position = (Integer) preceedingTask.extras.get(sortKey);
                                if (position == null) {
                                    // ask the list for the position
                                    final SortableList filter = column.getCurrentFilter();
                                    if (filter != null) {
                                        position = filter.getPosition(preceedingTask.taskId);
                                    } else {
                                        position = null;
                                    }
                                    if (position != null) {
                                        preceedingTask.extras.put(sortKey, position);
                                    }
                                }

                                if (position != null) {
                                    break;
                                } else {
                                    if (!toBeMoved.contains(preceedingTask.taskId)) {
                                        toBeMoved.add(0, preceedingTask.taskId);
                                    }
                                }

                                preceedingTask = (Task) taskAdapter.getItem(--index);
                            }

                            ArrayList<String> after = new ArrayList<>(1);
                            // The anchor is that positioned task, or null when getItem ran out
                            // before one was found.
                            after.add(preceedingTask != null ? preceedingTask.taskId : null);
                            final SortableList sortable = column.getCurrentFilter();
                            if (sortable != null) {
                                sortable.reorder(toBeMoved, after);
                            } else {
                                // Without a filter nothing is reordered and the adapter is not
                                // refreshed.
                                moved = false;
                            }

                        } else {
                            taskAdapter.insertTask(task, draggedPosition);
                        }
                    }

                    if (moved) {
                        adapter.taskAdapter.notifyDataSetChanged();
                    }
                }
            }

            // Every up or cancel ends the drag: dragEnabled is cleared, edge scrolling is stopped
            // and the drag state is reset, so getItemOffsets returns to normal layout.
            if (dragEnabled) { // cleanup
                dragEnabled = false;

                final EdgeScroller scroller = recyclerView.edgeScroller;
                if (scroller.active) {
                    scroller.active = false;
                    recyclerView.invalidate();
                    recyclerView.invalidateItemDecorations();
                }
            }

            draggedPosition = -1; // reset
            dragDrawable = null;
            recyclerView.invalidateItemDecorations();
            scrolledUp = false;
            scrolledDown = false;

        } else { // lastY gets used for auto scrolling
            lastY = (int) e.getY();
            if (dragDrawable != null) {
                // The floating row follows the finger at its grip offset, but may rise at most
                // half its height above the list top.
                dragBounds.top = lastY - dragOffset;
                if (dragBounds.top < -itemBounds.height() / 2) {
                    dragBounds.top = -itemBounds.height() / 2;
                }
                dragBounds.bottom = dragBounds.top + itemBounds.height();
                dragDrawable.setBounds(dragBounds);
            }

            // The latches keep a drag that starts near an edge from scrolling until the finger has
            // really moved that way.
            if (!scrolledUp && touchStartY - lastY >= DisplayDimens.dp10) {
                scrolledUp = true;
            }
            if (!scrolledDown && touchStartY - lastY <= -DisplayDimens.dp10) {
                scrolledDown = true;
            }

            // Edge zones are the top and bottom 12% of the list. Example: height 1000 gives zones
            // under 120 and over 880; a finger at 940 passes speed (940 - 880) / 120 = 0.5, and
            // one at 30 passes 1 - 30/120 = 0.75.
            float upBound = Math.round(rv.getHeight() * dragScale);
            float downBound = rv.getHeight() - upBound;

            final EdgeScroller scroller = recyclerView.edgeScroller;
            if (scrolledDown && lastY > downBound) {
                scroller.startEdgeScroll(1, (lastY - downBound) / upBound);
                if (!scroller.active) {
                    recyclerView.invalidate();
                    recyclerView.invalidateItemDecorations();
                }
            } else if (scrolledUp && lastY < upBound) {
                scroller.startEdgeScroll(0, 1.0f - lastY / upBound);
                if (!scroller.active) {
                    recyclerView.invalidate();
                    recyclerView.invalidateItemDecorations();
                }
            } else {
                if (scroller.active) {
                    scroller.active = false;
                    recyclerView.invalidate();
                    recyclerView.invalidateItemDecorations();
                }
            }

            // Redraws the floating row and recomputes item offsets for the new finger position.
            rv.invalidate();
            rv.invalidateItemDecorations();
        }
    }
}
