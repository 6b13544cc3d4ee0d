/*
 * Builds one swipeable, editable task row: a container stacks an action view under a content
 * panel, and a separator runs along the row's bottom. bind copies task data into the content
 * panel, then either sets a completed mode or calls setEditingMode without animation.
 * setEditingMode creates the checkbox and drag handle on first use and, when animating, slides
 * them together with two copied overlay panels built by animateLeftPanel and animateRightPanel.
 * settleSwipe reads the shared swipeOffset once a swipe ends and either commits it to the list
 * column or springs the panel back. The content panel's hasDate and hasTime flags, set by
 * setEditing and setDraggable, steer both paths.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import app.datasource.SidebarAdapter;
import app.listrows.SwipeCallback;
import app.listdrag.CellSwipeListener;
import app.listdrag.StickyHeaderList;
import app.model.Contact;
import app.rtm.ThemeColor;
import app.settings.ModeFrameLayout;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.RequestQueues;
import app.tasks.AppDataSync;
import app.theme2.ThemeManager;
import app.ui.TaskListColumn;
import app.widgets.AvatarMaskDrawable;
import app.widgets.CheckmarkView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SwipeableTaskRow extends DraggableFrameLayout implements SwipeCallback, Animation.AnimationListener, View.OnClickListener {

    /**
     * Because the static block multiplies by zero, on non-mdpi screens both offsets become the
     * truncated densityBias, not a real scaled width.
     */
    public static final int SWIPE_OFFSET_END;
    public static final int SWIPE_OFFSET_START;

    public final View separator;
    public final SwipeActionView taskCell;
    public TaskCellView contentPanel = null;
    public CheckmarkView checkBox = null;
    public ImageView dragHandle = null;
    public CellSwipeListener cellSwipeListener;
    public FrameLayout container = null;
    public boolean completed = false;
    /**
     * Signed horizontal swipe distance in pixels. Positive means right, negative means left, as
     * settleSwipe reads it.
     */
    public int swipeOffset = 0;
    /**
     * Only cleared here, by settleSwipe.
     */
    public boolean pendingSwipe = false;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onAnimationEnd after a snap-back animation. cleanupAction is a second instance
     * built with code 1.
     */
    public final DelayedViewCleanup resetAction = new DelayedViewCleanup(this, 0);
    public boolean needsRebind = false;
    /**
     * The overlay panels are created lazily by the animate methods and dropped by setEditingMode
     * when it runs without animation.
     */
    public TaskCellView leftPanel = null;
    public TaskCellView rightPanel = null;
    public final DelayedViewCleanup cleanupAction = new DelayedViewCleanup(this, 1);

    // Offsets are only scaled on non-mdpi screens; otherwise they stay 0.
    static {
        if (DisplayDimens.isNotMdpi) {
            SWIPE_OFFSET_END = (int) (0 * DisplayDimens.screenDensity + DisplayDimens.densityBias);
            SWIPE_OFFSET_START = (int) (0 * DisplayDimens.screenDensity + DisplayDimens.densityBias);
        } else {
            SWIPE_OFFSET_END = 0;
            SWIPE_OFFSET_START = 0;
        }
    }

    public SwipeableTaskRow(Context context) {
        super(context);
        this.taskCell = new SwipeActionView(context);
        // taskCell is added first, so contentPanel draws over it.
        this.taskCell.setVisibility(View.INVISIBLE);
        contentPanel = new TaskCellView(context);
        // Below Honeycomb the container is a ModeFrameLayout that is handed the action view
        // directly; from Honeycomb up it is a plain FrameLayout.
        container = DisplayDimens.sdkVersion < Build.VERSION_CODES.HONEYCOMB ? new ModeFrameLayout(context, taskCell) : new FrameLayout(context);
        container.addView(taskCell, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(contentPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        separator = new View(context);
        separator.setBackgroundColor(ThemeManager.colorFor(ThemeColor.taskCellSeparator));
        FrameLayout.LayoutParams params = AppUtils.createFrameLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale, null);
        // Keeps the separator along the cell's lower edge.
        params.gravity = Gravity.BOTTOM;
        // The separator is added after the container, so it draws on top of the cell's lower edge.
        addView(separator, params);
    }

    /**
     * animate true slides the right overlay from X=0 to X=-dueDateWidth over 200 ms; false slides
     * it back from -dueDateWidth to 0. With a 60 px width, true runs 0 → -60. No fill-after is
     * set, so the panel returns to its laid-out place when the animation ends.
     */
    public final void animateRightPanel(boolean animate) {
        int deltaX1;
        int deltaX2;
        if (rightPanel == null) {
            rightPanel = new TaskCellView(getContext());
            rightPanel.animationTarget = new WeakReference<>(this);
            rightPanel.mode = 4;
            // The true flag on addViewInLayout skips a layout request here; requestLayout is
            // called explicitly further down.
            addViewInLayout(rightPanel, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT), true);
        }
        // Each call refreshes the overlay from contentPanel, so it mirrors the content panel's
        // current text and flags before it moves.
        TaskCellView.copyFrom(contentPanel, rightPanel);
        rightPanel.hasDate = animate;
        rightPanel.hasTime = true;
        // TranslateAnimation's first X value is the start and the second is the end, both absolute
        // pixels (type 0).
        if (animate) {
            deltaX1 = 0;
            deltaX2 = -DisplayDimens.dueDateWidth;
        } else {
            deltaX1 = -DisplayDimens.dueDateWidth;
            deltaX2 = 0;
        }
        if (!animate) {
            rightPanel.setVisibility(View.VISIBLE);
        }
        rightPanel.hidden = false;
        rightPanel.requestLayout();
        rightPanel.invalidate();
        TranslateAnimation animation = new TranslateAnimation(0, deltaX1, 0, deltaX2, 0, 0.0f, 0, 0.0f);
        animation.setDuration(200L);
        rightPanel.startAnimation(animation);
    }

    /**
     * Same pattern on the left side. true animates 0 → sectionGap and false animates sectionGap →
     * 0.
     */
    public final void animateLeftPanel(boolean animate) {
        int deltaX1;
        int deltaX2;
        if (leftPanel == null) {
            leftPanel = new TaskCellView(getContext());
            leftPanel.animationTarget = new WeakReference<>(this);
            leftPanel.mode = 3;
            addViewInLayout(leftPanel, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT), true);
        }
        TaskCellView.copyFrom(contentPanel, leftPanel);
        // mode is reset on every call because a view-only pass below may have left it at 5.
        leftPanel.mode = 3;
        leftPanel.hasDate = animate;
        if (animate) {
            deltaX2 = DisplayDimens.sectionGap;
            deltaX1 = 0;
        } else {
            deltaX2 = 0;
            deltaX1 = DisplayDimens.sectionGap;
        }
        // View-only cells keep the overlay still (both ends 0) and switch it to mode 5.
        if (contentPanel.viewOnly) {
            deltaX2 = 0;
            deltaX1 = 0;
            leftPanel.mode = 5;
        }
        if (!animate) {
            leftPanel.setVisibility(View.VISIBLE);
        }
        leftPanel.hidden = false;
        leftPanel.requestLayout();
        leftPanel.invalidate();
        TranslateAnimation animation = new TranslateAnimation(0, deltaX1, 0, deltaX2, 0, 0.0f, 0, 0.0f);
        animation.setDuration(200L);
        leftPanel.startAnimation(animation);
    }

    /**
     * Ends a swipe. Editing or view-only cells drop the swipe without animation. Completed cells
     * ignore left or zero swipes and keep swipeOffset unchanged. Beyond that, a distance of at
     * least twice SwipeActionView.iconSize commits the swipe and anything shorter springs back.
     */
    public final void settleSwipe() {
        pendingSwipe = false;
        if (contentPanel.hasDate || contentPanel.viewOnly) {
            swipeOffset = 0;
            return;
        }
        if (swipeOffset <= 0 && contentPanel.completed) {
            return;
        }
        int adjustedOffset = swipeOffset < 0 ? swipeOffset * (-1) : swipeOffset;
        // Worked example: with iconSize 40 the threshold is 80, so -90 commits a left swipe (code
        // 3) and 50 springs back.
        if (adjustedOffset >= SwipeActionView.iconSize * 2) {
            // Action codes: 3 = swiped left, 2 = swiped right, 4 = swiped right on a completed task
            int actionCode = 3;
            int finalPosition = -contentPanel.getWidth();
            if (swipeOffset > 0) {
                int actionCode2 = 2;
                finalPosition = contentPanel.getWidth();
                if (contentPanel.completed) {
                    actionCode2 = 4;
                }
                actionCode = actionCode2;
            }
            // The panel is laid out at its final spot first; the animation below then draws it
            // from where the finger left it.
            contentPanel.layout(finalPosition, 0, contentPanel.getWidth() + finalPosition, contentPanel.getHeight());
            if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The start X is swipeOffset - finalPosition. With width 400 and offset 90,
                // finalPosition is 400 and the start is -310, so the panel appears at 90 and
                // slides to 400. Below ICE_CREAM_SANDWICH it jumps straight there.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -(finalPosition - swipeOffset), 0, 0.0f, 0, 0.0f, 0, 0.0f);
                translateAnimation.setDuration(200L);
                contentPanel.startAnimation(translateAnimation);
            }
            swipeOffset = finalPosition;
            CellSwipeListener cellSwipeListener = this.cellSwipeListener;
            if (cellSwipeListener != null) {
                // Requires the listener to be an AppDataSync whose value is a StickyHeaderList;
                // the casts throw otherwise.
                StickyHeaderList list = (StickyHeaderList) ((AppDataSync) cellSwipeListener).value;
                TaskListColumn column = list.selectionListener;
                if (column != null) {
                    RecyclerView.ViewHolder holder = list.recyclerView.getChildViewHolder(this);
                    column.swiping = false;
                    column.onCellSwiped(actionCode, holder.getPosition(), holder.itemView);
                    // Right swipes (codes 2 and 4) clear the column's swipedCell. A left swipe
                    // leaves it set.
                    if (actionCode == 2 || actionCode == 4) {
                        column.swipedCell = null;
                    }
                }
            }
            return;
        }
        if (swipeOffset > 0) {
        }
        // Snap-back: the layout is put back at 0 and the animation runs from the old offset to 0.
        // For offset 50 the panel is drawn at 50 and returns over 200 ms.
        contentPanel.layout(0, 0, contentPanel.getWidth(), contentPanel.getHeight());
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, swipeOffset, 0, 0.0f, 0, 0.0f, 0, 0.0f);
        translateAnimation2.setDuration(200L);
        // Only this snap-back animation reports its end, which makes onAnimationEnd post
        // resetAction.
        translateAnimation2.setAnimationListener(this);
        contentPanel.startAnimation(translateAnimation2);
        swipeOffset = 0;
        CellSwipeListener cellSwipeListener2 = this.cellSwipeListener;
        if (cellSwipeListener2 != null) {
            StickyHeaderList list = (StickyHeaderList) ((AppDataSync) cellSwipeListener2).value;
            TaskListColumn column = list.selectionListener;
            if (column != null) {
                list.recyclerView.getChildViewHolder(this);
                column.swiping = false;
                column.swipedCell = null;
                column.onSwipeCancelled();
            }
        }
    }

    /**
     * Created only once. Later calls reuse the same view.
     */
    public final void ensureCheckBox() {
        if (checkBox == null) {
            checkBox = new CheckmarkView(getContext());
            checkBox.setPadding(DisplayDimens.scaleToPx(13.5F), 0, 0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Index 0 puts the checkbox behind the other children.
            addViewInLayout(checkBox, 0, params, true);
        }
    }

    /**
     * Writes the editing flag, then shows or hides the checkbox and drag handle. The draggable
     * choice comes from contentPanel.hasTime, set by setDraggable. When animate is false, no slide
     * runs and both overlay panels are detached afterward.
     */
    public final void setEditingMode(boolean editing, boolean animate) {
        TranslateAnimation handleAnimation;
        contentPanel.hasDate = editing;
        boolean draggable = contentPanel.hasTime;
        if (editing) {
            boolean viewOnly = contentPanel.viewOnly;
            ensureCheckBox();
            // A view-only cell still gets a checkbox created, but the checkbox stays invisible.
            if (!viewOnly) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
            if (draggable) {
                if (dragHandle == null) {
                    dragHandle = new ImageView(getContext());
                    dragHandle.setImageResource(R.drawable.ic_draggable_handle);
                    dragHandle.setPadding(DisplayDimens.scaleIfNotMdpi(10), 0, DisplayDimens.scaleIfNotMdpi(10), 0);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // Pins the handle to the right edge.
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    // Index 0 places the handle behind the other children, like the checkbox.
                    addViewInLayout(dragHandle, 0, params, true);
                }
                dragHandle.setVisibility(View.VISIBLE);
            }
            contentPanel.mode = 0;
            if (animate) {
                if (!viewOnly) {
                    // Type 1 is relative to the view's own width, so the checkbox slides in from
                    // one full width to its left. The handle below comes in from one width to its
                    // right.
                    TranslateAnimation translateAnimation = new TranslateAnimation(1, -1.0f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
                    translateAnimation.setDuration(200L);
                    checkBox.startAnimation(translateAnimation);
                }
                if (draggable) {
                    handleAnimation = new TranslateAnimation(1, 1.0f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
                    handleAnimation.setDuration(200L);
                    dragHandle.startAnimation(handleAnimation);
                }
                // Mode 1 goes with a drag handle and mode 2 without. Leaving editing picks the
                // mode the same way, from the handle's visibility.
                contentPanel.mode = draggable ? 1 : 2;
                animateLeftPanel(true);
                if (draggable) {
                    animateRightPanel(true);
                }
                requestLayout();
                invalidate();
            }
        } else {
            CheckmarkView checkmarkView = checkBox;
            // Leaving editing does nothing if the checkbox was never created.
            if (checkmarkView != null) {
                checkmarkView.setChecked(false);
                contentPanel.mode = 0;
                if (animate) {
                    if (!contentPanel.viewOnly) {
                        // This runs from absolute 0 to minus one own width, sliding the checkbox
                        // out to the left. The handle exits to the right.
                        TranslateAnimation checkBoxAnimation = new TranslateAnimation(0, 0.0f, 1, -1.0f, 0, 0.0f, 0, 0.0f);
                        checkBoxAnimation.setDuration(200L);
                        checkBox.startAnimation(checkBoxAnimation);
                    }
                    boolean dragHandleVisible = dragHandle != null && dragHandle.getVisibility() == View.VISIBLE;
                    if (dragHandleVisible) {
                        TranslateAnimation dragHandleAnimation = new TranslateAnimation(0, 0.0f, 1, 1.0f, 0, 0.0f, 0, 0.0f);
                        dragHandleAnimation.setDuration(200L);
                        dragHandle.startAnimation(dragHandleAnimation);
                    }
                    contentPanel.mode = dragHandleVisible ? 1 : 2;
                    animateLeftPanel(false);
                    if (dragHandleVisible) {
                        animateRightPanel(false);
                    }
                    requestLayout();
                    invalidate();
                }
                // The views are hidden right away, but ViewGroup keeps drawing a child whose
                // animation is running, so the slide-out stays visible.
                checkBox.setVisibility(View.INVISIBLE);
                if (dragHandle != null) {
                    dragHandle.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Without animation the overlays are removed and nulled, so the next animated call builds
        // fresh ones.
        if (!animate) {
            if (leftPanel != null) {
                removeView(leftPanel);
                leftPanel = null;
            }
            if (rightPanel != null) {
                removeView(rightPanel);
                rightPanel = null;
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    public View getDragHandleView() {
        // Stays null until setEditingMode has run for a draggable row.
        return dragHandle;
    }

    public void setCellSwipeListener(CellSwipeListener cellSwipeListener) {
        this.cellSwipeListener = cellSwipeListener;
    }

    @Override
    public void setDraggable(boolean draggable) {
        // Read by the next setEditingMode call, not applied immediately.
        contentPanel.hasTime = draggable;
    }

    public void setEditing(boolean isEditing) {
        contentPanel.hasDate = isEditing;
    }

    /**
     * The colour and label come from the second character of priority, so a non-null priority
     * needs a length of at least two. Null or any other character falls back to the default
     * colour, and the label stays TASKS_NONE.
     */
    public final void bind(String taskName, String justDue, String dueText, boolean hasDueDate, boolean isCompleted, String priority, ArrayList<String> tags, boolean hasNotes, boolean linkedNote, boolean hasAttachment, int priorityInt, String avatarUrl, boolean hasAvatar, boolean isQualeDex, int color) {
        int bgColor;
        String priorityDesc = RTMApplication.instance.getString(R.string.TASKS_NONE);
        if (priority != null) {
            switch (priority.charAt(1)) {
                case '1':
                    bgColor = -633600;
                    // substring(4) drops the first four characters of each localized priority
                    // string.
                    priorityDesc = RTMApplication.instance.getString(R.string.PRIORITY_HIGH).substring(4);
                    break;
                case '2':
                    bgColor = -16752449;
                    priorityDesc = RTMApplication.instance.getString(R.string.PRIORITY_MEDIUM).substring(4);
                    break;
                case '3':
                    bgColor = -13264129;
                    priorityDesc = RTMApplication.instance.getString(R.string.PRIORITY_LOW).substring(4);
                    break;
                default:
                    bgColor = -4737097;
                    break;
            }
        } else {
            bgColor = -4737097;
        }
        contentPanel.backgroundColor = bgColor;
        contentPanel.text = taskName;
        contentPanel.dueText = dueText;
        contentPanel.tagNames = tags;
        contentPanel.completed = isCompleted;
        // compact, and the mode-6 branch below, follow this row's own completed field, which bind
        // does not change.
        contentPanel.compact = completed;
        // hasNotes lands in the same flag setEditing writes and is then passed to setEditingMode.
        contentPanel.hasDate = hasNotes;
        contentPanel.hasNote = linkedNote;
        contentPanel.repeating = hasAttachment;
        contentPanel.hasSubtasks = hasAvatar;
        contentPanel.viewOnly = isQualeDex;
        contentPanel.dueColor = color;
        contentPanel.priority = priorityInt;
        contentPanel.priorityLabel = String.valueOf(priorityInt);
        contentPanel.priorityChip = null;
        if (avatarUrl == null) {
            contentPanel.thumbnail = null;
        } else {
            // The masked drawable is built once per panel and then reused; each bind only swaps
            // its colour filter.
            if (contentPanel.thumbnailTask == null) {
                contentPanel.thumbnailTask = new AvatarMaskDrawable(contentPanel.getResources(), 5.0F);
            }
            contentPanel.thumbnailTask.setColorFilter(new PorterDuffColorFilter(SidebarAdapter.colorFor(avatarUrl), PorterDuff.Mode.SRC_ATOP));
            contentPanel.thumbnail = contentPanel.thumbnailTask;
            Contact contact = (Contact) RTMApplication.instance.contactsById.get(avatarUrl);
            if (contact != null) {
                TaskCellView taskCellView = contentPanel;
                taskCellView.imageKey = contact.getAvatarUrl();
                ImageLoader imageLoader = RequestQueues.getInstance(taskCellView.getContext()).delivery;
                // Volley treats max width and height of 0 as no size limit. The panel itself is
                // the listener that receives the avatar image.
                imageLoader.get(taskCellView.imageKey, taskCellView, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        // The action view is told the completed state, so the swipe background can match it.
        taskCell.setParentCellCompleted(isCompleted);
        if (completed) {
            contentPanel.mode = 6;
        } else {
            setEditingMode(hasNotes, false);
        }
        // The action view is hidden again on every bind, so a reused row never shows an earlier
        // swipe's action view.
        contentPanel.setBackgroundColor(Color.TRANSPARENT);
        taskCell.setVisibility(View.INVISIBLE);
        contentPanel.requestLayout();
        contentPanel.invalidate();
        // The content description joins name, due text, priority name, the priority word and
        // justDue with commas.
        StringBuilder desc = new StringBuilder().append(taskName).append(", ").append(dueText == null ? "" : dueText).append(", ").append(priorityDesc).append(" ").append(RTMApplication.instance.getString(R.string.TASKS_PRIORITY)).append(", ").append(justDue);
        if (priorityInt > 0) {
            // The count uses priorityInt: 1 gives ", 1 " plus the singular subtask string, and 3
            // gives ", 3 " plus the plural.
            desc.append(", ").append(priorityInt).append(" ").append(priorityInt == 1 ? getContext().getString(R.string.GENERAL_SUBTASK) : getContext().getString(R.string.GENERAL_SUBTASKS));
        }
        if (hasAttachment) {
            desc.append(", ").append(getContext().getString(R.string.TASKS_REPEATS));
        }
        if (tags != null && tags.size() > 0) {
            desc.append(", ").append(getContext().getString(R.string.GENERAL_TAGS)).append(" ").append(TextUtils.join(", ", tags));
        }
        setContentDescription(desc.toString());
    }

    @Override
    public final void onDragStart() {
        // The row hides while it is being dragged.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onDragEnd() {
        setVisibility(View.VISIBLE);
        // Clears any pressed highlight left over from the touch that started the drag.
        setPressed(false);
    }

    @Override
    public final void onAnimationEnd(Animation arg0) {
        // resetAction runs on the main looper after this callback has returned, not inside it.
        uiHandler.post(resetAction);
    }

    @Override
    public final void onAnimationStart(Animation arg0) {
    }

    @Override
    public final void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public final void onClick(View v) {
    }

    public void setSelectedSquiggle(boolean selected) {
    }

}
