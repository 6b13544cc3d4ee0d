/*
 * Header card for notes and subtask sections: a FrameLayout holding a title, an optional Edit/Done
 * button, a pro icon and an arrow button, whose visibility and placement depend on the
 * TaskCardMode. setMode chooses which children show and sets the height, and onLayout places them
 * by hand for each mode. Touch handling bypasses the children: onInterceptTouchEvent takes every
 * event, onTouchDown hit-tests the children and marks one pressed, and onTouchUp turns a release
 * inside that same child into a call to the stored click listener. A temporary vertical shift is
 * kept through applyOffset and resetOffset.
 */
package app.tasks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.RTMListView;

import app.qualedex.DisplayDimens;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.ui.contracts.Draggable;
import app.listrows.ListRowView;

/** Special view for notes/subtask cards. */
public final class TaskCardView extends RTMFrameLayout implements ListRowView, Draggable {
    /**
     * Gap in pixels between the title's measured right edge and the pro icon or arrow that follow
     * it.
     */
    public static final int SPACING = DisplayDimens.scaleIfNotMdpi(5);

    public SubtaskTitleView titleView = null;
    public SubtaskActionButton actionButton = null;
    public SubtaskArrowButton arrowButton = null;
    public ImageView proIcon = null;
    /**
     * Last shift passed to applyOffset; only meaningful while offsetApplied is true.
     */
    public int offset;
    public Paint dividerPaint;
    public View.OnClickListener clickListener;
    public boolean bottomDividerOn;
    public boolean offsetApplied;
    public TaskCardMode mode;
    public boolean compact;
    /**
     * Pixel size last set by updateTitleSize; starting at 0 makes the first call apply the size.
     */
    public int currentTitleSize;
    /**
     * When true, the title and arrow can be pressed only while enabled; the action button is
     * checked for its enabled state either way.
     */
    public boolean ignoreDisabled;

    /**
     * Child index marked pressed by onTouchDown, or -1 when none; onTouchUp consumes and resets
     * it.
     */
    public int pressedIndex;
    public int position;

    public TaskCardView(Context context) {
        super(context);

        offset = 0;
        currentTitleSize = 0;
        ignoreDisabled = false;
        compact = false;
        bottomDividerOn = false;
        mode = TaskCardMode.NONE;
        clickListener = null;
        pressedIndex = -1;
        position = -1;
        offsetApplied = false;

        setIsCardEmbed(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // Runs while bottomDividerOn is still false, so the call takes effect and creates
        // dividerPaint.
        setDrawBottomDivider(true);

        titleView = new SubtaskTitleView(context);
        titleView.setTextColor(ThemeManager.colorFor(ThemeColor.tasklistHeaderTextColor));
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setTextSize(/* px */TypedValue.COMPLEX_UNIT_PX, DisplayDimens.taskNameHeight);
        titleView.setPadding(DisplayDimens.taskNameMargin, 0, 0, DisplayDimens.paddingTiny);
        titleView.setId(R.id.rtm_subtask_title);

        proIcon = new ImageView(context);
        proIcon.setImageResource(R.drawable.ic_pro_thin);
        proIcon.setVisibility(GONE);

        arrowButton = new SubtaskArrowButton(context);
        arrowButton.setId(R.id.rtm_subtask_arrow);
        arrowButton.setVisibility(GONE);
        arrowButton.setPadding(0, DisplayDimens.scaleIfNotMdpi(17), 0, 0);
        arrowButton.setImageResource(R.drawable.ic_taskcard_subtask_header_arrow);
        arrowButton.setContentDescription(context.getString(R.string.GENERAL_SUBTASKS) + " "
                + context.getString(R.string.GENERAL_SHOW_MENU));

        actionButton = new SubtaskActionButton(context);
        actionButton.setVisibility(GONE);
        actionButton.setParentSectionTitle(this);
        actionButton.setContentDescription(context.getResources().getString(R.string.GENERAL_EDIT));
        actionButton.setPadding(0, 0, DisplayDimens.textSizeTiny, DisplayDimens.paddingTiny);
        // applyColors touches arrowButton and actionButton, so it can only run after both exist.
        applyColors();

        // Children are added in this order, and onTouchDown scans from the last one added, so the
        // arrow wins where it overlaps the pro icon.
        addView(titleView, LayoutParams.WRAP_CONTENT, DisplayDimens.badgeSize);
        addView(actionButton, LayoutParams.WRAP_CONTENT, DisplayDimens.badgeSize);
        addView(proIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(arrowButton, LayoutParams.WRAP_CONTENT, DisplayDimens.badgeSize);
    }

    @Override
    public void applyOffset(int offset) {
        this.offset = offset;
        // offsetTopAndBottom moves the frame: a top of 100 with offset 20 reads 120, while
        // getOriginalTop still gives 100.
        offsetTopAndBottom(offset);
        offsetApplied = true;
    }

    @Override
    public void resetOffset() {
        // Undoes the stored shift at most once, so a second reset without a new applyOffset does
        // nothing.
        if (offsetApplied) {
            offsetTopAndBottom(-offset);
            offsetApplied = false;
        }
    }

    public TaskCardMode getMode() {
        return mode;
    }

    @Override
    public int getOriginalBottom() {
        return offsetApplied ? getBottom() - offset : getBottom();
    }

    @Override
    public int getOriginalTop() {
        return offsetApplied ? getTop() - offset : getTop();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isNotesMode() {
        return mode == TaskCardMode.NOTES;
    }

    @Override
    public void onSwipeEnd() {
    }

    @Override
    public void onSwipeStart() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills a strip gridColumnScale pixels tall along the bottom edge, inside the view's own
        // bounds.
        if (bottomDividerOn) {
            final int y = getHeight() - DisplayDimens.gridColumnScale;
            canvas.drawRect(0, y, getWidth(), y + DisplayDimens.gridColumnScale, dividerPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch stops here so the children never handle it themselves; onTouchEvent does the
        // hit testing instead.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed on every pass, as a mode change can alter them without changing
        // this view's frame.
        {
            final TaskCardMode mode = this.mode;
            final SubtaskTitleView titleView = this.titleView;

            // Ordinals follow TaskCardMode: 1 TEXT_ONLY, 2 BLACK_HEADER_TEXT_ONLY, 3 NOTES, 4
            // SUBTASKS; NONE (0) places no child.
            final int actualMode = mode.ordinal();
            switch (actualMode) {

            case 1: {
                titleView.layout(0, 0, r, DisplayDimens.badgeSize);
                break;
            }

            case 3: {
                final SubtaskActionButton actionButton = this.actionButton;
                // The title stops short of the action button's measured width.
                titleView.layout(0, 0, r - actionButton.getMeasuredWidth(), DisplayDimens.badgeSize);
                break;
            }

            case 2: {
                final SubtaskArrowButton arrowButton = this.arrowButton;
                final ImageView proIcon = this.proIcon;
                // Example: a title measured 200 px wide with SPACING 5 ends at 200, and the pro
                // icon and arrow start at 205.
                final int x1 = SPACING + titleView.getMeasuredWidth();
                titleView.layout(0, 0, x1 - SPACING, DisplayDimens.badgeSize);
                // The icon's frame ends at badgeSize and starts paddingTiny plus 3.5 scaled units
                // above its own measured height, so it sits toward the bottom of the header.
                proIcon.layout(x1, DisplayDimens.badgeSize - (DisplayDimens.paddingTiny + DisplayDimens.scaleToPx(3.5f) + proIcon.getMeasuredHeight()), x1 + proIcon.getMeasuredWidth(), DisplayDimens.badgeSize);
                // An arrow with no measured width yet is measured unconstrained here, so its frame
                // below is not zero-width.
                if (arrowButton.getMeasuredWidth() == 0) {
                    arrowButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
                arrowButton.layout(x1, 0, x1 + arrowButton.getMeasuredWidth(), DisplayDimens.badgeSize);
                break;
            }

            case 4:
                final SubtaskActionButton actionButton = this.actionButton;
                final int w = actionButton.getMeasuredWidth();
                final SubtaskArrowButton arrowButton = this.arrowButton;
                final ImageView proIcon = this.proIcon;
                final int x2 = titleView.getMeasuredWidth() + SPACING;
                titleView.layout(0, 0, x2 - SPACING, DisplayDimens.badgeSize);
                // The action button is right-aligned at r minus its measured width, while title,
                // icon and arrow line up from the left as in the previous case.
                actionButton.layout(r - w, 0, r, DisplayDimens.badgeSize);
                proIcon.layout(x2, DisplayDimens.badgeSize - (DisplayDimens.paddingTiny + DisplayDimens.scaleToPx(3.5f) + proIcon.getMeasuredHeight()), x2 + proIcon.getMeasuredWidth(), DisplayDimens.badgeSize);
                if (arrowButton.getMeasuredWidth() == 0) {
                    arrowButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
                arrowButton.layout(x2, 0, x2 + arrowButton.getMeasuredWidth(), DisplayDimens.badgeSize);
                break;
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While RTMListView.headerTouched is set, or the card is not visible, the event is refused
        // so it can go elsewhere.
        if (getVisibility() != VISIBLE || RTMListView.headerTouched) return false;

        final int action = ev.getAction();

        switch (action) {

        case MotionEvent.ACTION_DOWN:
            onTouchDown((int) ev.getX(), (int) ev.getY());
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        // 4 is MotionEvent.ACTION_OUTSIDE; like cancel it releases the pressed child without a
        // click, since only ACTION_UP passes true.
        case 4: {
            onTouchUp((int) ev.getX(), (int) ev.getY(), action == MotionEvent.ACTION_UP);
            break;
        }
        }

        // Every other action, moves included, is consumed with no change, so a child stays pressed
        // until up or cancel arrives.
        return true;
    }

    /**
     * State 1 shows EDIT with id rtm_edit_button and state 2 shows DONE with id rtm_cancel_button,
     * so the click listener can tell them apart by id; other values leave the button as it is.
     */
    public void setActionButtonAs(int state) {
        final SubtaskActionButton actionButton = this.actionButton;
        if (state == 1) {
            actionButton.setText(getContext().getString(R.string.GENERAL_EDIT).toUpperCase());
            actionButton.setId(R.id.rtm_edit_button);
        }
        else if (state == 2) {
            actionButton.setText(getContext().getString(R.string.GENERAL_DONE).toUpperCase());
            actionButton.setId(R.id.rtm_cancel_button);
        }
    }

    public void setDraggable(boolean enable) {
    }

    public void setDrawBottomDivider(boolean enable) {
        if (bottomDividerOn != enable) {
            bottomDividerOn = enable;
            // The paint is created on first enable only and kept when the divider is turned off
            // later; applyColors recolors it if present.
            if (enable && dividerPaint == null) {
                dividerPaint = new Paint();
                dividerPaint.setColor(ThemeManager.colorFor(ThemeColor.taskCellSeparator));
            }
        }
    }

    public void setDrawTopDivider(boolean enable) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is stored rather than passed to the superclass; onTouchUp calls it with the
        // pressed child, not with this card.
        this.clickListener = l;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public final void updateTitleSize() {
        final int size = DisplayDimens.taskNameHeight;
        // Changes the text size and requests a new layout only when the shared task name height
        // differs from the last size applied here.
        if (currentTitleSize != size) {
            currentTitleSize = size;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            invalidate();
            requestLayout();
        }
    }

    public final int onTouchDown(int x, int y) {
        // Check which button was clicked
        pressedIndex = -1;
        // Scans from the last child added so later children take precedence where frames overlap;
        // hit edges are inclusive.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View pressed = getChildAt(i);
            if (pressed != null && pressed.getVisibility() == VISIBLE && pressed.isClickable()) {
                final int l = pressed.getLeft();
                final int t = pressed.getTop();
                final int r = (pressed.getRight());
                final int b = (pressed.getBottom());
                if (x >= l && x <= r && y >= t && y <= b) {
                    // The action button, and the title and arrow when ignoreDisabled is set, are
                    // checked for their enabled state; a disabled hit ends the scan with no press.
                    if (!(pressed instanceof SubtaskActionButton) && (!ignoreDisabled || !(pressed instanceof SubtaskTitleView) && !(pressed instanceof SubtaskArrowButton))) {
                        // Pressable regardless of its enabled state
                    } else if (!pressed.isEnabled()) {
                        // Normal button in disabled state
                        break;
                    }
                    pressed.setPressed(true);
                    pressed.invalidate();
                    pressedIndex = i;
                    // Returns 2 when a child is marked pressed and 1 otherwise; onTouchEvent
                    // ignores both values.
                    return 2; // View was pressed
                }
            }
        }
        return 1; // View wasn't pressed
    }

    public final int onTouchUp(int x, int y, boolean isReallyUp) {
        // Returns 0 when no press is pending, including when children were removed and the stored
        // index is out of range.
        if (pressedIndex < 0 || pressedIndex >= getChildCount()) {
            pressedIndex = -1;
            return 0;
        }
        View pressed = getChildAt(pressedIndex);
        pressedIndex = -1;
        if (pressed == null) return 4; // No click
        pressed.setPressed(false);
        pressed.invalidate();
        // A click needs a real ACTION_UP, a listener, and a release still inside the child that
        // was pressed; it returns 3 then and 4 otherwise.
        if (isReallyUp && clickListener != null && pressed.getVisibility() == VISIBLE && pressed.isClickable()) {
            final int l = pressed.getLeft();
            final int t = pressed.getTop();
            final int r = pressed.getRight();
            final int b = pressed.getBottom();
            if (x >= l && x <= r && y >= t && y <= b) {
                clickListener.onClick(pressed);
                return 3; // View was clicked
            }
        }
        return 4; // No click
    }

    public void setMode(TaskCardMode newMode, ViewGroup.LayoutParams params, boolean parentRequestLayout, boolean isTablet) {
        // Does nothing unless the mode or the isTablet flag changed, so repeated calls with the
        // same values keep the current layout.
        if (mode != newMode || compact != isTablet) {
            mode = newMode;
            compact = isTablet;
            // Writes into the caller's params; they are applied here only when parentRequestLayout
            // is true, otherwise the caller must apply them.
            params.width = LayoutParams.MATCH_PARENT;

            SubtaskActionButton actionButton = this.actionButton;
            // All optional children are hidden first, then the switch shows the ones the new mode
            // needs.
            actionButton.setVisibility(GONE);
            SubtaskArrowButton arrowButton = this.arrowButton;
            arrowButton.setVisibility(GONE);
            proIcon.setVisibility(GONE);

            final SubtaskTitleView titleView = this.titleView;
            switch (newMode) {

            case NONE:
            case TEXT_ONLY:
            case BLACK_HEADER_TEXT_ONLY:
            case NOTES: {
                titleView.setVisibility(VISIBLE);
                params.height = DisplayDimens.badgeSize;
                break;
            }

            case SUBTASKS: {
                titleView.setVisibility(VISIBLE);
                arrowButton.setVisibility(VISIBLE);
                actionButton.setVisibility(VISIBLE);
                setActionButtonAs(1);
                params.height = DisplayDimens.badgeSize;
                break;
            }

            }

            if (parentRequestLayout) {
                setLayoutParams(params);
            }

            // SUBTASKS, NOTES and BLACK_HEADER_TEXT_ONLY use the task name color and a wider left
            // padding; applyColors repeats the same color rule.
            final boolean highlighted = newMode == TaskCardMode.SUBTASKS || newMode == TaskCardMode.NOTES || newMode == TaskCardMode.BLACK_HEADER_TEXT_ONLY;
            titleView.setTextColor(ThemeManager.colorFor(highlighted ? ThemeColor.taskCellName : ThemeColor.tasklistHeaderTextColor));
            titleView.setPadding((highlighted ? DisplayDimens.scaleIfNotMdpi(20) : DisplayDimens.taskNameMargin), 0, 0, DisplayDimens.paddingTiny);

            // forceLayout marks only this view, not its parents, so the children are placed again
            // on the next layout pass that reaches it.
            forceLayout();
            invalidate();
        }
    }

    /**
     * Reads every themed color again from ThemeManager, so it can be called after a theme change
     * to recolor the card in place.
     */
    public void applyColors() {
        setBackgroundColor(ThemeManager.colorFor(ThemeColor.cardBackground));
        if (dividerPaint != null) {
            dividerPaint.setColor(ThemeManager.colorFor(ThemeColor.taskCellSeparator));
        }
        arrowButton.setColorFilter(ThemeManager.colorFor(ThemeColor.taskViewSubtaskArrowTint), PorterDuff.Mode.SRC_IN);
        final int linkColor = ThemeManager.colorFor(ThemeColor.taskViewLink);
        actionButton.setTextColor(linkColor);
        TaskCardMode mode = this.mode;
        boolean highlighted = mode == TaskCardMode.SUBTASKS || mode == TaskCardMode.NOTES || mode == TaskCardMode.BLACK_HEADER_TEXT_ONLY;
        titleView.setTextColor(ThemeManager.colorFor(highlighted ? ThemeColor.taskCellName : ThemeColor.tasklistHeaderTextColor));
        invalidate();
    }
}
