/*
 * Intercepts horizontal touch gestures over a stack of column cards and, for each gesture, picks
 * one of three actions: dragging the columns, swiping a single task row to reveal its complete or
 * postpone action, or scrolling the card stack. onInterceptTouchEvent records the down point,
 * hit-tests the task row under it, and leaves the touch to child views until handleScrollStart
 * sees horizontal motion beyond the touch slop. From then on, onTouchEvent moves the chosen target
 * and, on release, flings, animates or settles it. The pointer, position, velocity and mode fields
 * are shared by both methods and are reset on up or cancel. attachColumn must run before any touch
 * arrives, because it sets the slop and the card stack.
 */
package com.zenderex.MobileRTM.Controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;
import com.zenderex.MobileRTM.Views.Columns.RTMContentColumn;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowLayout;

import app.qualedex.DisplayDimens;

import app.ui.BaseScreen;
import app.ui.TaskListColumn;

import app.rtm.ThemeColor;

import app.cards.CardShadowView;
import app.cards.RtmCard;

import app.listdrag.CellSwipeListener;
import app.listdrag.StickyHeaderList;

import app.tasks.AppDataSync;

import app.taskcell.SwipeableTaskRow;
import app.taskcell.SwipeActionView;
import app.taskcell.TaskCellView;

import app.ui3.SearchEditText;

import app.theme2.ThemeManager;

import app.columns.ColumnHost;

import java.util.ArrayList;

public class RTMColumnsTouchHandler extends RTMWindowLayout {
    /**
     * Id of the pointer whose X drives scrolling. It is -1 when no gesture is tracked; it is set
     * on down and pointer-down, and switched to another pointer when the tracked one lifts.
     */
    public int activePointerId;
    /**
     * Obtained lazily when the first event is fed to it. It is recycled and nulled by both reset
     * methods, so it must be null-checked before use.
     */
    public VelocityTracker velocityTracker;
    public float downX;
    public float downY;
    /**
     * Reference point for the next horizontal delta. It is moved after every scroll step and
     * whenever the active pointer changes, so deltas never jump between fingers.
     */
    public float lastX;
    public float lastY;
    /**
     * Zero until attachColumn runs. With a zero slop, any horizontal move larger than the vertical
     * one starts a scroll.
     */
    public int touchSlop;
    /**
     * In the expanded layout, a down within this many pixels of the left edge skips the task-row
     * hit test.
     */
    public static final int DRAG_THRESHOLD_PX = DisplayDimens.scaleIfNotMdpi(46);
    public boolean isScrolling;
    /**
     * Set once vertical motion (or a touch on the toast) rules out horizontal scrolling. Later
     * moves of the same gesture are then left to child views.
     */
    public boolean isScrollRejected;
    /**
     * Chosen in handleScrollStart. When true, moves shift the column content instead of a row or
     * the card stack.
     */
    public boolean isColumnDrag;
    /**
     * Card stack offset captured at the down event. It is passed to fling on release.
     */
    public int contentOffsetAtDown;
    public RTMColumnActivity columnActivity;
    public RTMContentColumn contentColumn;
    public RTMCardStack cardStack;
    /**
     * Task row found under the down point. When it is non-null, horizontal moves swipe this row
     * instead of scrolling the stack.
     */
    public SwipeableTaskRow touchedCard;
    /**
     * While true, both touch methods swallow every event until up or cancel.
     */
    public boolean isConsumingTouch;
    /**
     * True when the down landed inside the visible currentToast. The gesture then never becomes a
     * scroll.
     */
    public boolean isTouchOnFooter;
    /**
     * Set by requestRelayout and cleared at the end of every onLayout.
     */
    public boolean needsRelayout;

    /**
     * Used when the view is created from code. The field defaults match the XML-inflation
     * constructor.
     */
    public RTMColumnsTouchHandler(Context ctx) {
        super(ctx);
        this.activePointerId = -1;
        this.isScrolling = false;
        this.isScrollRejected = false;
        this.isColumnDrag = false;
        this.contentOffsetAtDown = 0;
        this.columnActivity = null;
        this.contentColumn = null;
        this.cardStack = null;
        this.touchedCard = null;
        new Handler(Looper.getMainLooper());
        this.isConsumingTouch = false;
        this.isTouchOnFooter = false;
        this.needsRelayout = false;
    }

    // True when an enabled SearchEditText lies under the given point of the view tree.
    public static boolean hasScrollableTargetAt(int x, int y, View view) {
        if (view instanceof SearchEditText && view.isEnabled()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int scrollX = group.getScrollX();
            int scrollY = group.getScrollY();
            // Children are walked from last to first, so the child drawn on top is tested first.
            // The point is shifted by the group's scroll and then into each child's own
            // coordinates before recursing.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int childX = x + scrollX;
                if (childX < child.getLeft() || childX >= child.getRight()) continue;
                int childY = y + scrollY;
                if (childY < child.getTop() || childY >= child.getBottom()) continue;
                if (RTMColumnsTouchHandler.hasScrollableTargetAt(childX - child.getLeft(), childY - child.getTop(), child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether a move starts a horizontal scroll. dx and dy are absolute distances from the
     * last position. Example with slop 8: dx 10 and dy 3 start scrolling; dx 5 and dy 12 reject
     * it, but only when requestParent is true. The intercept path passes true; onTouchEvent passes
     * false, so vertical motion never rejects there.
     */
    public final void handleScrollStart(boolean requestParent, float dx, float dy, float x) {
        if (this.isTouchOnFooter) {
            this.isScrollRejected = true;
            return;
        }
        float xThreshold = this.touchSlop;
        if (dx > xThreshold && dx > dy) {
            this.isScrolling = true;
            if (this.cardStack != null) {
                boolean dragColumns = false;
                // Columns are dragged only in the expanded layout: either when the column is
                // snapped, or when the stack shadow is in state 2 or 3 and the touch began within
                // itemPadding of the top.
                if (this.cardStack.isExpandedLayout()) {
                    if (this.columnActivity.columnSnapped) {
                        dragColumns = true;
                    } else {
                        CardShadowView shadow = this.cardStack.stackShadow;
                        if (shadow != null && (shadow.state == 2 || shadow.state == 3) && this.downY <= DisplayDimens.itemPadding) {
                            dragColumns = true;
                        }
                    }
                }
                if (dragColumns) {
                    this.isColumnDrag = true;
                } else if (this.touchedCard == null) {
                    this.cardStack.setScrollState(1);
                }
            }
            // Re-basing lastX here makes the first scroll step start where the slop was crossed,
            // not at the down point.
            this.lastX = x;
        } else if (requestParent && dy > xThreshold) {
            this.isScrollRejected = true;
        }
    }

    /**
     * Unlike resetGesture, this clears the column-drag flag but keeps activePointerId and
     * isConsumingTouch.
     */
    public final void resetTouchState() {
        this.isScrolling = false;
        this.isScrollRejected = false;
        this.isColumnDrag = false;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Walks the cards from the topmost (last) down and stores the SwipeableTaskRow hit under the
     * point, or null if the view hit is another kind. Nothing is stored while
     * RTMApplication.isDirty is set.
     */
    public void findTouchedCard(int x, int y) {
        if (RTMApplication.isDirty || this.cardStack == null) {
            return;
        }
        ArrayList<RtmCard> cards = this.cardStack.getCards();
        int cardCount = cards.size();
        if (cardCount > 0) {
            int scrollX = this.cardStack.getScrollX();
            int scrollY = this.cardStack.getScrollY();
            int contentExtent = 0;
            int cardIndex = cardCount - 1;
            for (int i = cardIndex; i >= 0; i--) {
                RtmCard card = cards.get(i);
                int relativeX = x + scrollX - card.getLeft();
                int relativeY = y + scrollY - card.getTop();
                // A card only counts where the card above it does not cover the point.
                if (card.getVisibility() == 0 && relativeX >= 0 && relativeY >= 0 && relativeX <= card.getWidth() && relativeY <= card.getHeight() && (i == cardIndex || card.getLeft() - scrollX + relativeX <= contentExtent)) {
                    SwipeableTaskRow cell = null;
                    View[] hitChildren = {null};
                    // hitChildren is an out-parameter; hitTestChild writes the found view into its
                    // first slot.
                    RtmCard.hitTestChild(card, relativeX, relativeY, hitChildren);
                    View v = hitChildren[0];
                    if (v != null && v instanceof SwipeableTaskRow) {
                        cell = (SwipeableTaskRow) v;
                    }
                    this.touchedCard = cell;
                }
                // Remembers this card's on-screen left edge as the limit for the card beneath it.
                contentExtent = card.getLeft() - scrollX;
            }
        }
    }

    /**
     * The card stack is taken from the content column only when one is given; otherwise the
     * earlier stack stays in place. The slop is read from the platform ViewConfiguration for this
     * context.
     */
    public final void attachColumn(RTMColumnActivity colActivity, ColumnHost column, RTMContentColumn rtmColContent) {
        this.setDescendantFocusability(262144);
        this.columnActivity = colActivity;
        this.contentColumn = rtmColContent;
        if (rtmColContent != null) {
            this.cardStack = this.contentColumn.cardStack;
        }
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    public final void onPointerUp(MotionEvent event) {
        int index = event.getActionIndex();
        if (event.getPointerId(index) != this.activePointerId) {
            return;
        }
        // Only two pointers are considered: the one that did not lift becomes active. Clearing the
        // velocity history stops the change of finger from showing up as a spike.
        int otherIndex = index == 0 ? 1 : 0;
        this.lastX = event.getX(otherIndex);
        this.activePointerId = event.getPointerId(otherIndex);
        if (this.velocityTracker != null) {
            this.velocityTracker.clear();
        }
    }

    /**
     * Marks the given view for layout and asks this view to lay out again. The flag lets the
     * following onLayout refresh task list content.
     */
    public final void requestRelayout(RTMViewGroup view) {
        view.forceLayout();
        super.requestLayout();
        this.needsRelayout = true;
    }

    /**
     * Also drops the active pointer and the consuming state, but leaves isColumnDrag as it was.
     */
    public final void resetGesture() {
        this.isScrolling = false;
        this.isScrollRejected = false;
        this.activePointerId = -1;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
        this.isConsumingTouch = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Masking with 255 strips the pointer index from the action. Codes 0, 1, 2, 3, 5 and 6 are
        // the MotionEvent down, up, move, cancel, pointer-down and pointer-up actions.
        int action = event.getAction() & 255;
        if (action == 3 || action == 1) {
            this.resetGesture();
            return false;
        }
        if (this.isConsumingTouch) {
            return true;
        }
        if (action != 0) {
            if (this.isScrolling) {
                return true;
            }
            if (this.isScrollRejected) {
                return false;
            }
        }
        switch (action) {
            case 0: {
                this.lastX = event.getX();
                this.downX = this.lastX;
                this.lastY = event.getY();
                this.downY = this.lastY;
                this.activePointerId = event.getPointerId(0);
                RTMCardStack cs = this.cardStack;
                this.contentOffsetAtDown = cs != null ? cs.getContentOffsetX() : 0;
                RTMCardStack rTMCardStack = this.cardStack;
                if (rTMCardStack != null) {
                    // A down during a stack motion in scroll state 2 catches it: the gesture is
                    // intercepted at once and continues as a scroll.
                    if (rTMCardStack.scrollState == 2) {
                        this.isScrolling = true;
                        this.isScrollRejected = false;
                        rTMCardStack.setScrollState(1);
                    } else {
                        rTMCardStack.stopScrolling(true);
                        this.isScrolling = false;
                        this.isScrollRejected = false;
                    }
                }
                this.touchedCard = null;
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);
                RTMCardStack cs2 = this.cardStack;
                boolean atLeftEdge = cs2 != null && cs2.isExpandedLayout() && this.cardStack.isAtLeftEdge();
                RTMCardStack cs3 = this.cardStack;
                boolean afterCard = cs3 != null && cs3.isExpandedLayout() && this.downX <= DRAG_THRESHOLD_PX;
                View toast = this.currentToast;
                boolean isAnnouncementVisible = toast != null && toast.getVisibility() == 0 && x >= this.currentToast.getLeft() && x <= this.currentToast.getRight() && y >= this.currentToast.getTop() && y <= this.currentToast.getBottom();
                this.isTouchOnFooter = isAnnouncementVisible;
                // Rows are hit-tested only when the touch is not at the left edge, not in the left
                // drag strip, and not on the toast, so those touches never swipe a row.
                if (!afterCard && !atLeftEdge && !isAnnouncementVisible) {
                    this.findTouchedCard(x, y);
                }
                break;
            }
            case 2: {
                if (this.activePointerId == -1) break;
                int pointerIndex = event.findPointerIndex(this.activePointerId);
                float currentX = event.getX(pointerIndex);
                float deltaX = currentX - this.lastX;
                float absDeltaX = Math.abs(deltaX);
                float currentY = event.getY(pointerIndex);
                float deltaY = Math.abs(currentY - this.lastY);
                // A horizontal move over an enabled SearchEditText is left to that field. The down
                // point is re-based there, so the slop count restarts.
                if (deltaX != 0.0f && RTMColumnsTouchHandler.hasScrollableTargetAt((int) currentX, (int) currentY, this)) {
                    this.lastX = currentX;
                    this.downX = currentX;
                    this.lastY = currentY;
                    return false;
                }
                this.handleScrollStart(true, absDeltaX, deltaY, currentX);
                break;
            }
            case 6: {
                this.onPointerUp(event);
                break;
            }
        }
        // Events are fed to the tracker here only until scrolling begins; after that, onTouchEvent
        // receives them and feeds it.
        if (!this.isScrolling) {
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            this.velocityTracker.addMovement(event);
        }
        return this.isScrolling;
    }

    /**
     * Skips the pass when the bounds changed. Otherwise it relays out and refreshes the overlay of
     * each card column that is not GONE and whose content still has a layout pending. Each card's
     * content is treated as a TaskListColumn.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.contentColumn != null && !changed && this.needsRelayout) {
            ArrayList cards = this.contentColumn.cardStack.cards;
            int cardCount = cards.size();
            for (int i = 0; i < cardCount; ++i) {
                RtmCard card = (RtmCard) cards.get(i);
                BaseScreen controller = card.content;
                if (controller == null || card.getVisibility() == 8) continue;
                TaskListColumn col = (TaskListColumn) controller;
                if (!col.contentLayout.isLayoutRequested()) continue;
                col.relayoutContent();
                col.listView.updateOverlay();
            }
        }
        this.needsRelayout = false;
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int dx;
        // A down touching a screen edge is declined, so it goes to other handlers.
        if (event.getAction() == 0 && event.getEdgeFlags() != 0) {
            return false;
        }
        if (this.isConsumingTouch) {
            int action = event.getAction();
            if (action == 3 || action == 1) {
                this.resetTouchState();
                this.isConsumingTouch = false;
            }
            return true;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (event.getAction() & 255) {
            case 2: {
                if (!this.isScrolling) {
                    // Here handleScrollStart is called with requestParent false, so only
                    // horizontal motion can change state. A vanished pointer ends the gesture.
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    if (pointerIndex == -1) {
                        this.resetGesture();
                        return true;
                    }
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    this.handleScrollStart(false, Math.abs(x - this.lastX), Math.abs(y - this.lastY), x);
                }
                if (!this.isScrolling) break;
                float currentX = event.getX(event.findPointerIndex(this.activePointerId));
                // Positive when the finger moves left. It is applied as an increase in content
                // offset.
                float delta = this.lastX - currentX;
                this.lastX = currentX;
                dx = (int) delta;
                // Sub-pixel movements still move by one pixel in their direction.
                if (delta < 0.0f) {
                    if (dx == 0) {
                        dx = -1;
                    }
                } else if (dx == 0) {
                    dx = 1;
                }
                if (this.isColumnDrag) {
                    RTMColumnActivity activity = this.columnActivity;
                    if (activity != null) {
                        // The column offset grows by dx but never beyond the card stack's extra
                        // drag offset. The columns container is made visible so the drag shows it.
                        int offset = activity.contentColumn.getContentOffsetX() + dx;
                        int limit = activity.contentColumn.cardStack.getCardStackExtraDragOffset();
                        activity.contentColumn.scrollTo(Math.min(offset, limit), 0);
                        if (activity.columnsContainer.getVisibility() != 0) {
                            activity.columnsContainer.setVisibility(0);
                        }
                        return true;
                    }
                }
                SwipeableTaskRow card = this.touchedCard;
                if (card != null) {
                    // A row that has not begun swiping stays put when its panel has a date or is
                    // view-only; the event is still consumed.
                    if (!card.pendingSwipe && (card.contentPanel.hasDate || card.contentPanel.viewOnly)) {
                        return true;
                    }
                    TaskCellView panel = card.contentPanel;
                    int cardOriginalLeft = panel.getLeft();
                    // A completed row cannot move left past its resting position.
                    if (panel.completed && cardOriginalLeft - dx < 0) {
                        return true;
                    }
                    // The new left edge of the panel. Negative means swiped left, which shows the
                    // postpone icon; positive means swiped right, which shows the checkmark
                    // background and the complete or uncomplete icon. showBackground records which
                    // side is set up, so colors and icons change only when the swipe crosses zero.
                    int layout = cardOriginalLeft - dx;
                    card.swipeOffset = layout;
                    SwipeActionView taskCell = card.taskCell;
                    ImageView primaryActionView = taskCell.postponeIcon;
                    ImageView secondaryActionView = taskCell.completeIcon;
                    if (layout < 0) {
                        if (taskCell.showBackground) {
                            taskCell.setBackgroundColor(-5592406);
                            taskCell.showBackground = false;
                            secondaryActionView.setVisibility(4);
                            primaryActionView.setVisibility(0);
                        }
                        // From here on, layout holds the swipe distance, not its sign.
                        layout *= -1;
                    } else if (layout > 0 && !taskCell.showBackground) {
                        taskCell.setBackgroundColor(taskCell.checkmarkColor);
                        secondaryActionView.setImageResource(taskCell.completed ? R.drawable.ico_navbar_uncomplete : R.drawable.ico_navbar_complete);
                        taskCell.showBackground = true;
                        secondaryActionView.setVisibility(0);
                        primaryActionView.setVisibility(4);
                    }
                    // Icons grow from zero once the swipe passes one icon width, reaching full
                    // size at two widths. Example with iconSize 48: a distance of 72 gives scale
                    // 0.5, and 120 gives 1.5, which is clamped to 1. setScaleX needs API 11 or
                    // later.
                    if (DisplayDimens.sdkVersion >= 11) {
                        int iconSize = SwipeActionView.iconSize;
                        if (layout > iconSize) {
                            float scale = (float) (layout - iconSize) / iconSize;
                            if (scale > 1.0f) {
                                scale = 1.0f;
                            }
                            if (taskCell.showBackground) {
                                primaryActionView = secondaryActionView;
                            }
                            primaryActionView.setScaleX(scale);
                            primaryActionView.setScaleY(scale);
                            primaryActionView.setVisibility(0);
                        } else {
                            secondaryActionView.setVisibility(4);
                            primaryActionView.setVisibility(4);
                        }
                    }
                    // Shifts the panel sideways by the swipe offset and keeps its width,
                    // uncovering the action cell beneath.
                    panel.layout(card.swipeOffset, panel.getTop(), panel.getWidth() + card.swipeOffset, panel.getBottom());
                    boolean atRest = card.swipeOffset == 0;
                    taskCell.setVisibility(atRest ? 4 : 0);
                    // Runs only on the first non-zero move. It gives the panel the theme card
                    // background and tells the list's selectionListener which view holder is being
                    // swiped.
                    if (!card.pendingSwipe && !atRest) {
                        panel.setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
                        card.pendingSwipe = true;
                        CellSwipeListener listener = card.cellSwipeListener;
                        if (listener != null) {
                            StickyHeaderList column = (StickyHeaderList) ((AppDataSync) listener).value;
                            TaskListColumn footer = column.selectionListener;
                            if (footer != null) {
                                RecyclerView.ViewHolder holder = column.recyclerView.getChildViewHolder(card);
                                footer.cellSwipeInProgress = true;
                                footer.cellSwipeStarted = true;
                                footer.swipedViewHolder = holder;
                            }
                        }
                    }
                    return true;
                }
                RTMCardStack stack = this.cardStack;
                if (stack != null) {
                    // Plain stack scrolling, capped at the content width plus the stack's extra
                    // drag offset.
                    int target = stack.contentOffsetX + dx;
                    stack.scrollTo(Math.min(stack.contentWidth + stack.cardStackExtraDragOffset, target), 0);
                }
                return true;
            }
            case 1: {
                if (!this.isScrolling) break;
                VelocityTracker tracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at 15000. Column drags animate from it,
                // row swipes settle, and stack scrolls fling from the offset captured at down.
                tracker.computeCurrentVelocity(1000, 15000.0f);
                int velocityX = (int) tracker.getXVelocity(this.activePointerId);
                if (this.isColumnDrag && this.columnActivity != null) {
                    Math.round(this.downX);
                    this.columnActivity.animateColumnsScroll(velocityX);
                } else if (this.touchedCard != null) {
                    this.touchedCard.settleSwipe();
                } else if (this.cardStack != null) {
                    this.cardStack.fling(velocityX, this.contentOffsetAtDown);
                }
                this.activePointerId = -1;
                this.resetTouchState();
                break;
            }
            // Cancel never flings. A swiped row still settles so it does not stay half open.
            case 3: {
                if (!this.isScrolling) break;
                if (this.isColumnDrag && this.columnActivity != null) {
                    Math.round(this.downX);
                    Math.round(this.lastX);
                } else if (this.touchedCard != null) {
                    this.touchedCard.settleSwipe();
                }
                this.activePointerId = -1;
                this.resetTouchState();
                break;
            }
            // A second finger takes over the scroll. lastX is re-based so it does not jump.
            case 5: {
                int index = event.getActionIndex();
                this.lastX = event.getX(index);
                this.activePointerId = event.getPointerId(index);
                break;
            }
            case 6: {
                this.onPointerUp(event);
                // Re-reads lastX from whichever pointer is now active, even when the lifted one
                // was not the tracked one.
                this.lastX = event.getX(event.findPointerIndex(this.activePointerId));
                break;
            }
            // Reached when no child took the down. Any stack motion stops, and this view starts
            // tracking from here.
            case 0: {
                if (this.cardStack != null) {
                    this.cardStack.stopScrolling(true);
                }
                this.lastX = event.getX();
                this.downX = this.lastX;
                this.activePointerId = event.getPointerId(0);
            }
        }
        // Every event that reaches this handler is consumed.
        return true;
    }

    /**
     * Used when the view is inflated from XML. The defaults match the code-only constructor.
     */
    public RTMColumnsTouchHandler(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.activePointerId = -1;
        this.isScrolling = false;
        this.isScrollRejected = false;
        this.isColumnDrag = false;
        this.contentOffsetAtDown = 0;
        this.columnActivity = null;
        this.contentColumn = null;
        this.cardStack = null;
        this.touchedCard = null;
        new Handler(Looper.getMainLooper());
        this.isConsumingTouch = false;
        this.isTouchOnFooter = false;
        this.needsRelayout = false;
    }
}
