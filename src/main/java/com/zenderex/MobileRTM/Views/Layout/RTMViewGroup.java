/*
 * Lays out children in one of two ways, chosen by passing layoutMode through
 * ButtonStyleResolver.ordinal: each child placed on its own by its gravity inside the padding and
 * window insets, or children stacked in a row or column with leftover space split by weight. A
 * separate set of gravity children, added through addViewWithGravity, is measured to the group's
 * size and pinned to a corner by offsets after the regular pass. System window insets arrive
 * through onApplyWindowInsets, are kept in localWindowInsets, passed on to a lone nested group and
 * pushed into insets-aware children at the start of onMeasure. Groups nested inside another
 * RTMViewGroup are tracked so that a root group can route requestLayout and report
 * isLayoutRequested for the whole tree. Every child must carry AnchoredLayoutParams, which
 * generateDefaultLayoutParams supplies.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.qualedex.DisplayDimens;

import layout.AnchoredLayoutParams;
import layout.GravityChildInfo;
import layout.InsetsAwareChild;
import display.LocalWindowInsets;

import app.style.ButtonStyleResolver;

import controls.ControlTypeProvider;

/**
 * getDesiredPositionInForm serves ControlTypeProvider, and onApplyWindowInsets serves
 * OnApplyWindowInsetsListener.
 */
public class RTMViewGroup extends ViewGroup implements ControlTypeProvider, OnApplyWindowInsetsListener {
    /**
     * Baseline slots read by measureHorizontal. They are created with four entries on first use
     * and reset to -1 before each pass and again before the weighted pass.
     */
    public int[] maxAscent;
    public int[] maxDescent;
    /**
     * Scratch list refilled by the mode-0 measure. It holds children that want MATCH_PARENT in
     * either direction while the group's own size is not exact in both, so they can be measured
     * again once that size is known.
     */
    public final ArrayList matchParentChildren;
    /**
     * RTMViewGroup children attached through addView or addViewInLayout. isLayoutRequested reads
     * them when this group is the root, and removeView and removeAllViewsInLayout take them out.
     */
    public final ArrayList nestedGroups;
    /**
     * In stacking mode, 1 stacks children top to bottom; any other value places them left to
     * right.
     */
    public int orientation;
    /**
     * Every constructor sets this to -1, so both weighted passes divide by the sum of the child
     * weights.
     */
    public final float weightSum;
    /**
     * Running length along the stacking axis. Each measureVertical or measureHorizontal pass
     * rebuilds it from zero and finishes it with padding.
     */
    public int totalLength = 0;
    /**
     * Returned by getDesiredPositionInForm; stays -1 until setDesiredPositionInForm is called.
     */
    public int desiredPositionInForm = -1;
    /**
     * Set to false for every group attached under another RTMViewGroup, and set to true only
     * through setIsRootViewGroup. It decides how requestLayout and isLayoutRequested behave.
     */
    public boolean isRootViewGroup = false;
    /**
     * Starts true. For a non-root group it makes isLayoutRequested answer false and sends
     * requestLayout straight to the parent.
     */
    public boolean isCardEmbed = true;
    /**
     * Mapped through ButtonStyleResolver.ordinal in onMeasure and onLayout. A result of 0 selects
     * per-child gravity placement, 1 selects stacking, and any other result uses View's default
     * measuring and places no children. The AttributeSet-only constructor keeps this value, and
     * the three-argument one sets 2.
     */
    public int layoutMode = 1;
    /**
     * Children registered by addViewWithGravity, matched by identity. The regular passes skip
     * them; they are measured to the group's size and placed by offsets from an edge.
     */
    public final ArrayList gravityChildren;
    /**
     * Last system window insets seen by onApplyWindowInsets. onMeasure shares them with
     * insets-aware children and the mode-0 layout reads them. Its consumed flag decides whether
     * they are applied at all.
     */
    public final LocalWindowInsets localWindowInsets;

    /**
     * Sets up the tracking lists empty, lets children take focus before the group, and takes the
     * layout mode from the caller.
     */
    public RTMViewGroup(Context context, int layoutMode) {
        super(context);
        this.weightSum = -1.0F;
        this.orientation = 0;
        this.matchParentChildren = new ArrayList(1);
        this.nestedGroups = new ArrayList(1);
        this.gravityChildren = new ArrayList();
        this.localWindowInsets = new LocalWindowInsets();
        // The group takes focus only if no descendant wants it.
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.layoutMode = layoutMode;
    }

    /**
     * Keeps layoutMode at its field value of 1 and leaves descendant focusability at the ViewGroup
     * default.
     */
    public RTMViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.weightSum = -1.0F;
        this.orientation = 0;
        this.matchParentChildren = new ArrayList(1);
        this.nestedGroups = new ArrayList(1);
        this.gravityChildren = new ArrayList();
        this.localWindowInsets = new LocalWindowInsets();
    }

    /**
     * defStyle is not used here. layoutMode is fixed at 2, which is the only mode in which
     * setOrientation requests a relayout.
     */
    public RTMViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.weightSum = -1.0F;
        this.orientation = 0;
        this.matchParentChildren = new ArrayList(1);
        this.nestedGroups = new ArrayList(1);
        this.gravityChildren = new ArrayList();
        this.localWindowInsets = new LocalWindowInsets();
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.layoutMode = 2;
    }

    public void setIsCardEmbed(boolean isEmbed) {
        this.isCardEmbed = isEmbed;
    }

    /**
     * The gravity entry is recorded before the view is attached. super.addView(child, width,
     * height) builds the params from generateDefaultLayoutParams with the given width and height,
     * then passes through the overridden addView below, so a nested RTMViewGroup added this way is
     * still tracked. Offsets count from the left and top edges, or from the right and bottom edges
     * for RIGHT and BOTTOM gravity.
     */
    public final void addViewWithGravity(View child, int gravity, int xOffset, int yOffset, int width, int height) {
        GravityChildInfo gravityChild = new GravityChildInfo();
        gravityChild.gravity = gravity;
        gravityChild.xOffset = xOffset;
        gravityChild.yOffset = yOffset;
        gravityChild.view = child;
        this.gravityChildren.add(gravityChild);
        super.addView(child, width, height);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RTMViewGroup) {
            RTMViewGroup childRTMView = (RTMViewGroup) child;
            childRTMView.setIsRootViewGroup(false);
            this.nestedGroups.add(childRTMView);
        }

    }

    @Override
    public final boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        boolean result = super.addViewInLayout(child, index, params, preventRequestLayout);
        if (child instanceof RTMViewGroup) {
            RTMViewGroup childRTMView = (RTMViewGroup) child;
            childRTMView.setIsRootViewGroup(false);
            this.nestedGroups.add(childRTMView);
        }

        return result;
    }

    /**
     * Default params are AnchoredLayoutParams that fill the parent. The measure and layout passes
     * cast every child's params to this type, so children added without params still fit those
     * casts.
     */
    public final android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public LocalWindowInsets getLocalWindowInsets() {
        return this.localWindowInsets;
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public int getDesiredPositionInForm() {
        return this.desiredPositionInForm;
    }

    /**
     * A root group reports pending layout if its own flag is set or if the base flag of any
     * directly tracked nested group is set. baseIsLayoutRequested is used so that the nested
     * groups' own overrides, which answer false for card embeds, are bypassed. A non-root
     * card-embedded group always answers false; any other group gives the base answer.
     */
    public final boolean isLayoutRequested() {
        boolean result = super.isLayoutRequested();
        if (this.isRootViewGroup) {
            if (!result) {
                Iterator iterator = this.nestedGroups.iterator();

                while (iterator.hasNext()) {
                    RTMViewGroup viewGroup = (RTMViewGroup) iterator.next();
                    if (viewGroup.baseIsLayoutRequested()) {
                        result = true;
                        break;
                    }
                }
            }
        } else if (this.isCardEmbed) {
            result = false;
        }

        return result;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemWindowInsets = insets.getSystemWindowInsets();
        this.localWindowInsets.bottom = systemWindowInsets.bottom;
        this.localWindowInsets.left = systemWindowInsets.left;
        this.localWindowInsets.right = systemWindowInsets.right;
        this.localWindowInsets.top = systemWindowInsets.top;
        this.localWindowInsets.consumed = false;
        // A single nested group receives the same insets.
        if (this.getChildCount() == 1) {
            View child = this.getChildAt(0);
            if (child instanceof RTMViewGroup) {
                ((RTMViewGroup) child).onApplyWindowInsets(child, insets);
            }
        }
        return insets;
    }

    /**
     * Places non-gravity children at their measured sizes. Mode 0 places each child on its own by
     * gravity. Mode 1 stacks children along the orientation. Whenever the child loop meets a
     * gravity child, layoutGravityChildren places all of them.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount;
        View child;
        switch (ButtonStyleResolver.ordinal(this.layoutMode)) {
            case 0:
                childCount = this.getChildCount();
                int paddingLeft = this.getPaddingLeft();
                int paddingTop = this.getPaddingTop();
                int paddingRight = this.getPaddingRight();
                int paddingBottom = this.getPaddingBottom();
                // paddedWidth and paddedHeight are the right and bottom content edges (size minus
                // end padding), not sizes. Centering therefore subtracts the start padding again.
                int paddedWidth = r - l - paddingRight;
                int paddedHeight = b - t - paddingBottom;

                for (int i = 0; i < childCount; ++i) {
                    child = this.getChildAt(i);
                    if (child != null && child.getVisibility() != View.GONE && !this.isGravityChild(child)) {
                        AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        int gravity = lp.gravity;
                        // -1 means no gravity was set. It becomes TOP; with no horizontal bits the
                        // child falls to the left edge through the default branch.
                        if (gravity == -1) {
                            gravity = Gravity.TOP;
                        }

                        // Insets move a child only if its params ask for them and the stored
                        // insets are not marked consumed. Centered children and the default
                        // branches ignore insets.
                        boolean usingInsets = lp.applyInsets && !this.localWindowInsets.consumed;
                        int despos;
                        int horizontalGravity;
                        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                            case Gravity.CENTER_HORIZONTAL:
                                // Example: width 300, padding 10 on each side, a child 100 wide,
                                // no margins. paddedWidth is 290, and (290-10-100)/2+10 = 100, so
                                // the child spans 100 to 200, centered in the 10 to 290 content
                                // area. The margins move the center by leftMargin minus
                                // rightMargin.
                                despos = (paddedWidth - paddingLeft - childWidth) / 2 + paddingLeft + lp.leftMargin - lp.rightMargin;
                                break;
                            case Gravity.LEFT:
                                horizontalGravity = paddingLeft + lp.leftMargin;
                                if (usingInsets) {
                                    horizontalGravity += this.localWindowInsets.left;
                                }

                                despos = horizontalGravity;
                                break;
                            case Gravity.RIGHT:
                                // The child ends rightMargin before the right content edge and
                                // moves further in by the right inset when insets apply.
                                horizontalGravity = paddedWidth - childWidth - lp.rightMargin;
                                if (usingInsets) {
                                    horizontalGravity -= this.localWindowInsets.right;
                                }

                                despos = horizontalGravity;
                                break;
                            // Any other horizontal gravity, including none, puts the child at the
                            // left content edge plus its left margin, with no inset.
                            default:
                                despos = paddingLeft + lp.leftMargin;
                        }

                        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                            case Gravity.CENTER_VERTICAL:
                                // From here on, horizontalGravity holds the top coordinate.
                                horizontalGravity = (paddedHeight - paddingTop - childHeight) / 2 + paddingTop + lp.topMargin - lp.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                // Bottom aligned: the child ends bottomMargin above the bottom
                                // content edge, raised further by the bottom inset when insets
                                // apply.
                                horizontalGravity = paddedHeight - childHeight - lp.bottomMargin;
                                if (usingInsets) {
                                    horizontalGravity -= this.localWindowInsets.bottom;
                                }
                                break;
                            case Gravity.TOP:
                                horizontalGravity = paddingTop + lp.topMargin;
                                if (usingInsets) {
                                    // compactTop adds only half the top inset, less
                                    // DisplayDimens.scaleIfNotMdpi(8), instead of the full inset.
                                    if (lp.compactTop) {
                                        horizontalGravity += this.localWindowInsets.top / 2 - DisplayDimens.scaleIfNotMdpi(8);
                                    } else {
                                        horizontalGravity += this.localWindowInsets.top;
                                    }
                                }
                                break;
                            default:
                                horizontalGravity = paddingTop + lp.topMargin;
                        }

                        // The child keeps its measured size at the chosen position; it is neither
                        // resized nor clipped to the content area.
                        child.layout(despos, horizontalGravity, despos + childWidth, horizontalGravity + childHeight);
                    } else if (child != null && this.isGravityChild(child)) {
                        // Gravity children get the content size (width and height minus both
                        // paddings), while their offsets still count from the group's own edges.
                        this.layoutGravityChildren(paddedWidth - paddingLeft, paddedHeight - paddingTop);
                    }
                }

                return;
            case 1:
                // Vertical stacking. childCount is reused to hold the left padding, and apos is
                // the running top edge, starting at the top padding.
                if (this.orientation == 1) {
                    childCount = this.getPaddingLeft();
                    int lpos = this.getPaddingRight();
                    int apos = this.getPaddingTop();
                    int right = this.getRight();
                    int dpos = this.getLeft();
                    int pos = this.getTop();
                    int bottom = this.getBottom();
                    // paddedWidthx is the right content edge, and paddedHeightx is the content
                    // width between the paddings, which centering uses.
                    int paddedWidthx = right - dpos - lpos;
                    int paddedHeightx = paddedWidthx - childCount;
                    int childCounty = this.getChildCount();

                    for (int i = 0; i < childCounty; ++i) {
                        child = this.getChildAt(i);
                        if (this.isLayoutChild(child)) {
                            int childWidth = child.getMeasuredWidth();
                            int childHeight = child.getMeasuredHeight();
                            AnchoredLayoutParams layoutParams = (AnchoredLayoutParams) child.getLayoutParams();
                            int majorGravity = layoutParams.gravity;
                            // An unset gravity (-1) becomes 0 and lands in the default placement
                            // at the left content edge.
                            if (majorGravity < 0) {
                                majorGravity = 0;
                            }

                            switch (majorGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                                case Gravity.CENTER_HORIZONTAL:
                                    // Example: left padding 10, content width 200, a child 80
                                    // wide, no margins: (200-80)/2+10 = 70.
                                    majorGravity = (paddedHeightx - childWidth) / 2 + childCount + layoutParams.leftMargin - layoutParams.rightMargin;
                                    break;
                                case Gravity.LEFT:
                                    majorGravity = childCount + layoutParams.leftMargin;
                                    break;
                                case Gravity.RIGHT:
                                    majorGravity = paddedWidthx - childWidth - layoutParams.rightMargin;
                                    break;
                                default:
                                    majorGravity = childCount + layoutParams.leftMargin;
                            }

                            int topPosition = apos + layoutParams.topMargin;
                            child.layout(majorGravity, topPosition, majorGravity + childWidth, topPosition + childHeight);
                            // Children are separated only by their own top and bottom margins;
                            // vertical gravity plays no part in this orientation.
                            apos = topPosition + childHeight + layoutParams.bottomMargin;
                        } else if (child != null && this.isGravityChild(child)) {
                            // In stacking mode, gravity children get the full view size rather
                            // than the content size used in mode 0.
                            this.layoutGravityChildren(right - dpos, bottom - pos);
                        }
                    }

                    return;
                }

                // Horizontal stacking. childCount now holds the running left edge, starting at the
                // left padding. paddedWidthx is the bottom content edge, and paddedHeightx is the
                // content height.
                childCount = this.getPaddingLeft();
                int lpos = this.getPaddingBottom();
                int apos = this.getRight();
                int right = this.getLeft();
                int dpos = this.getTop();
                int bottom = this.getBottom();
                int pos = this.getPaddingTop();
                int paddedWidthx = bottom - dpos - lpos;
                int paddedHeightx = paddedWidthx - pos;
                int childCountx = this.getChildCount();

                for (int i = 0; i < childCountx; ++i) {
                    child = this.getChildAt(i);
                    if (this.isLayoutChild(child)) {
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        AnchoredLayoutParams layoutParams = (AnchoredLayoutParams) child.getLayoutParams();
                        int minorGravity = layoutParams.gravity;
                        // An unset gravity is treated as TOP.
                        if (minorGravity < 0) {
                            minorGravity = Gravity.TOP;
                        }

                        switch (minorGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                            case Gravity.CENTER_VERTICAL:
                                // Example: top padding 5, content height 100, a child 40 tall, no
                                // margins: (100-40)/2+5 = 35.
                                minorGravity = (paddedHeightx - childHeight) / 2 + pos + layoutParams.topMargin - layoutParams.bottomMargin;
                                break;
                            case Gravity.TOP:
                                minorGravity = pos + layoutParams.topMargin;
                                break;
                            case Gravity.BOTTOM:
                                minorGravity = paddedWidthx - childHeight - layoutParams.bottomMargin;
                                break;
                            default:
                                // Any other vertical gravity puts the child at the top padding and
                                // ignores its top margin.
                                minorGravity = pos;
                        }

                        int leftPosition = childCount + layoutParams.leftMargin;
                        child.layout(leftPosition, minorGravity, leftPosition + childWidth, minorGravity + childHeight);
                        // The next child starts after this child's width and its right margin; its
                        // own left margin is added on the next iteration.
                        childCount = leftPosition + childWidth + layoutParams.rightMargin;
                    } else if (child != null && this.isGravityChild(child)) {
                        this.layoutGravityChildren(apos - right, bottom - dpos);
                    }
                }

                return;
            default:
        }
    }

    /**
     * Before any measuring, the stored insets go to every child whose params set isInsetsAware,
     * and that child is flagged as having them. Such a child must be an InsetsAwareChild or the
     * cast fails. Nothing here marks the insets consumed, so they are pushed again on each measure
     * until something else sets consumed.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!this.localWindowInsets.consumed) {
            View child = null;
            int childCount = this.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                child = this.getChildAt(i);
                AnchoredLayoutParams lpx = (AnchoredLayoutParams) child.getLayoutParams();
                if (lpx.isInsetsAware) {
                    InsetsAwareChild iac = (InsetsAwareChild) child;
                    if (!this.localWindowInsets.consumed) {
                        iac.setInsets(this.localWindowInsets);
                        iac.insetsApplied = true;
                    } else {
                        iac.insetsApplied = false;
                    }
                }
            }
        }

        switch (ButtonStyleResolver.ordinal(this.layoutMode)) {
            case 0: {
                int count = this.getChildCount();
                int paddingLeft = this.getPaddingLeft();
                int paddingTop = this.getPaddingTop();
                int paddingRight = this.getPaddingRight();
                int paddingBottom = this.getPaddingBottom();
                // A second measure is needed only if the group's final size may differ from the
                // specs the children first saw, that is, when either dimension is not EXACTLY.
                boolean measureMatchParentChildren = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                        || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
                this.matchParentChildren.clear();
                int maxHeight = 0;
                int maxWidth = 0;

                for (int i = 0; i < count; ++i) {
                    View child = this.getChildAt(i);
                    if (child != null && child.getVisibility() != View.GONE && !this.isGravityChild(child)) {
                        // Each child is measured against the full specs with nothing counted as
                        // used, because in this mode children overlap instead of stacking.
                        this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        AnchoredLayoutParams layoutParams = (AnchoredLayoutParams) child.getLayoutParams();
                        maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);
                        maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
                        if (measureMatchParentChildren && (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                            this.matchParentChildren.add(child);
                        }
                    }
                }

                int horizontalPadding = paddingLeft + paddingRight;
                int verticalPadding = paddingTop + paddingBottom;
                // The wanted size is the largest child plus its margins plus the padding, never
                // below the suggested minimum; resolveSize then fits it to the specs.
                int height = Math.max(maxHeight + verticalPadding, this.getSuggestedMinimumHeight());
                int width = Math.max(maxWidth + horizontalPadding, this.getSuggestedMinimumWidth());
                this.setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
                // Gravity children are measured to the wanted width and height from above, not to
                // the resolved measured size.
                this.measureGravityChildren(width, height);
                int matchCount = this.matchParentChildren.size();
                // Match-parent children are measured again only when there are two or more of
                // them; a single one keeps its first measurement. In a match-parent direction each
                // gets an exact spec. Example: measured width 300, padding 10 and 10, margins 5
                // and 5, giving an exact width of 270. In the other direction each gets the usual
                // child spec.
                if (matchCount > 1) {
                    for (int i = 0; i < matchCount; ++i) {
                        View child = (View) this.matchParentChildren.get(i);
                        AnchoredLayoutParams layoutParams = (AnchoredLayoutParams) child.getLayoutParams();
                        int childWidthMeasureSpec;
                        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() - paddingLeft - paddingRight
                                    - layoutParams.leftMargin - layoutParams.rightMargin, MeasureSpec.EXACTLY);
                        } else {
                            childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                                    layoutParams.leftMargin + horizontalPadding + layoutParams.rightMargin, layoutParams.width);
                        }

                        int childHeightMeasureSpec;
                        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight() - paddingTop - paddingBottom
                                    - layoutParams.topMargin - layoutParams.bottomMargin, MeasureSpec.EXACTLY);
                        } else {
                            childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                                    layoutParams.topMargin + verticalPadding + layoutParams.bottomMargin, layoutParams.height);
                        }

                        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    }
                }

                return;
            }

            case 1:
                if (this.orientation == 1) {
                    this.measureVertical(widthMeasureSpec, heightMeasureSpec);
                } else {
                    this.measureHorizontal(widthMeasureSpec, heightMeasureSpec);
                }

                return;
            default:
                // Default View measuring sizes the group from its suggested minimum and the specs,
                // and measures no children.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Measures a top-to-bottom stack in up to three passes. The first takes natural heights. The
     * second shares leftover or missing height by weight. The third measures match-parent-width
     * children again at the final width. The height is the sum of child heights and margins plus
     * padding, resolved against the spec.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        float totalWeight = 0.0F;
        this.totalLength = 0;
        int maxWidth = 0;
        int alternativeMaxWidth = 0;
        int weightedMaxWidth = 0;
        boolean allFillParent = true;
        int count = this.getChildCount();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean matchWidth = false;

        int widthSize;
        int targetHeight;
        // widthSize is the loop index in this pass and targetHeight a copy of it; both names are
        // later reused for sizes.
        for (widthSize = 0; widthSize < count; ++widthSize) {
            targetHeight = widthSize;
            View child = this.getChildAt(widthSize);
            if (this.isLayoutChild(child)) {
                AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                float childExtra = lp.weight;
                totalWeight += childExtra;
                // With an exact height, a zero-height weighted child adds only its margins now and
                // gets its whole height from the excess in the second pass.
                if (heightMode == MeasureSpec.EXACTLY && lp.height == 0 && childExtra > 0.0F) {
                    // Math.max(total, total + x) stops the running total from falling when margins
                    // are negative or the sum overflows.
                    this.totalLength = Math.max(this.totalLength, this.totalLength + lp.topMargin + lp.bottomMargin);
                } else {
                    int oldHeight = Integer.MIN_VALUE;
                    // Otherwise a zero-height weighted child is measured as WRAP_CONTENT to get a
                    // natural height, and its params go back to 0 right after.
                    if (lp.height == 0 && childExtra > 0.0F) {
                        oldHeight = 0;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    // Height already used is passed only until the first weighted child appears.
                    // From then on, children are measured as if the whole height were free.
                    this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, totalWeight == 0.0F ? this.totalLength : 0);
                    if (oldHeight != Integer.MIN_VALUE) {
                        lp.height = oldHeight;
                    }

                    int childHeight = child.getMeasuredHeight();
                    this.totalLength = Math.max(this.totalLength, this.totalLength + childHeight + lp.topMargin + lp.bottomMargin);
                }

                float childWeight = lp.weight;
                if (targetHeight < 0 && childWeight > 0.0F) {
                    throw new RuntimeException("A child of LinearLayout with index less than mBaselineAlignedChildIndex has weight > 0, which won't work.  Either remove the weight, or don't set mBaselineAlignedChildIndex.");
                }

                boolean matchWidthLocally = false;
                // A match-parent child under a non-exact width will be measured again at the final
                // width, so only its margins count toward alternativeMaxWidth.
                if (widthMode != MeasureSpec.EXACTLY && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    matchWidth = true;
                    matchWidthLocally = true;
                }

                // targetHeight holds the child's horizontal margins here.
                targetHeight = lp.leftMargin + lp.rightMargin;
                int childWidth = child.getMeasuredWidth() + targetHeight;
                maxWidth = Math.max(maxWidth, childWidth);
                allFillParent = allFillParent && lp.width == ViewGroup.LayoutParams.MATCH_PARENT;
                // Widths of weighted children are kept apart and merged into alternativeMaxWidth
                // only when the weighted pass does not run.
                if (childWeight > 0.0F) {
                    weightedMaxWidth = Math.max(weightedMaxWidth, matchWidthLocally ? targetHeight : childWidth);
                } else {
                    alternativeMaxWidth = Math.max(alternativeMaxWidth, matchWidthLocally ? targetHeight : childWidth);
                }
            }
        }

        this.totalLength += paddingBottom + paddingTop;
        widthSize = Math.max(this.totalLength, this.getSuggestedMinimumHeight());
        int heightSize = View.resolveSize(widthSize, heightMeasureSpec);
        // remainingExcess is negative when children overrun the resolved height; weighted children
        // then shrink instead of grow.
        int remainingExcess = heightSize - this.totalLength;
        if (remainingExcess != 0 && totalWeight > 0.0F) {
            float weightSum = this.weightSum > 0.0F ? this.weightSum : totalWeight;
            this.totalLength = 0;

            for (int i = 0; i < count; ++i) {
                View child = this.getChildAt(i);
                if (this.isLayoutChild(child)) {
                    AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                    float childWeight = lp.weight;
                    if (childWeight > 0.0F) {
                        // Example: excess 10 and three weights of 1. The shares are 10*1/3 = 3,
                        // then 7*1/2 = 3, then 4*1/1 = 4. Lowering both the excess and the weight
                        // sum after each share passes truncation leftovers on to later children,
                        // so the shares add up to the whole excess.
                        int share = (int) ((float) remainingExcess * childWeight / weightSum);
                        weightSum -= childWeight;
                        int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin, lp.width);
                        remainingExcess -= share;
                        // A zero-height child under an exact height gets exactly its share, at
                        // least 0. Any other weighted child gets its earlier measured height plus
                        // the share, clamped at 0.
                        if (lp.height == 0 && heightMode == MeasureSpec.EXACTLY) {
                            if (share <= 0) {
                                share = 0;
                            }

                            child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(share, MeasureSpec.EXACTLY));
                        } else {
                            int childHeight = child.getMeasuredHeight() + share;
                            if (childHeight < 0) {
                                childHeight = 0;
                            }

                            child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                        }
                    }

                    // The second pass rebuilds maxWidth, alternativeMaxWidth and totalLength from
                    // every child, weighted or not, using the new measurements.
                    int childWidth = lp.leftMargin + lp.rightMargin;
                    targetHeight = child.getMeasuredWidth() + childWidth;
                    maxWidth = Math.max(maxWidth, targetHeight);
                    boolean matchWidthLocally = widthMode != MeasureSpec.EXACTLY && lp.width == ViewGroup.LayoutParams.MATCH_PARENT;
                    alternativeMaxWidth = Math.max(alternativeMaxWidth, matchWidthLocally ? childWidth : targetHeight);
                    allFillParent = allFillParent && lp.width == ViewGroup.LayoutParams.MATCH_PARENT;
                    this.totalLength = Math.max(this.totalLength, this.totalLength + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }
            }

            this.totalLength += paddingBottom + paddingTop;
        } else {
            alternativeMaxWidth = Math.max(alternativeMaxWidth, weightedMaxWidth);
        }

        // If every child matches the parent or the width is exact, the widest child sets the
        // width. Otherwise match-parent children count only by their margins.
        boolean useLargestChild = allFillParent || widthMode == MeasureSpec.EXACTLY;
        targetHeight = paddingLeft + paddingRight + (useLargestChild ? maxWidth : alternativeMaxWidth);
        targetHeight = Math.max(targetHeight, this.getSuggestedMinimumWidth());
        widthSize = View.resolveSize(targetHeight, widthMeasureSpec);
        this.setMeasuredDimension(widthSize, heightSize);
        this.measureGravityChildren(widthSize, heightSize);
        // Match-parent-width children are measured again at the final width. Their params' height
        // is briefly set to the measured height so that the height stays as it is, then restored.
        if (matchWidth) {
            targetHeight = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY);

            for (int i = 0; i < count; ++i) {
                View child = this.getChildAt(i);
                if (this.isLayoutChild(child)) {
                    AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                    if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        int oldHeight = lp.height;
                        lp.height = child.getMeasuredHeight();
                        this.measureChildWithMargins(child, targetHeight, 0, heightMeasureSpec, 0);
                        lp.height = oldHeight;
                    }
                }
            }
        }

    }

    /**
     * Left-to-right version of measureVertical with the same three passes. It also resets four
     * ascent and descent slots. When the width is exact it adds widths directly instead of through
     * the guarded maximum.
     */
    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        float totalWeight = 0.0F;
        this.totalLength = 0;
        int maxHeight = 0;
        int alternativeMaxHeight = 0;
        int weightedMaxHeight = 0;
        boolean allFillParent = true;
        int count = this.getChildCount();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean matchHeight = false;
        // The slot arrays are made on first use and reused by later passes.
        if (this.maxAscent == null || this.maxDescent == null) {
            this.maxAscent = new int[4];
            this.maxDescent = new int[4];
        }

        int[] maxAscent = this.maxAscent;
        int[] maxDescent = this.maxDescent;
        maxAscent[3] = -1;
        maxAscent[2] = -1;
        maxAscent[1] = -1;
        maxAscent[0] = -1;
        maxDescent[3] = -1;
        maxDescent[2] = -1;
        maxDescent[1] = -1;
        maxDescent[0] = -1;
        // An exact width lets widths be summed plainly; under other modes each addition goes
        // through Math.max so the total cannot fall.
        boolean useExcessSpace = widthMode == MeasureSpec.EXACTLY;

        int widthSize;
        int targetWidth;
        for (widthSize = 0; widthSize < count; ++widthSize) {
            View child = this.getChildAt(widthSize);
            if (this.isLayoutChild(child)) {
                AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                float childExtra = lp.weight;
                totalWeight += childExtra;
                // With an exact width, a zero-width weighted child adds only its margins now and
                // takes its width from the excess later.
                if (useExcessSpace && lp.width == 0 && childExtra > 0.0F) {
                    if (useExcessSpace) {
                        this.totalLength += lp.leftMargin + lp.rightMargin;
                    } else {
                        this.totalLength = Math.max(this.totalLength, this.totalLength + lp.leftMargin + lp.rightMargin);
                    }
                } else {
                    int oldWidth = Integer.MIN_VALUE;
                    if (lp.width == 0 && childExtra > 0.0F) {
                        oldWidth = 0;
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    // Width already used is passed only before the first weighted child.
                    this.measureChildWithMargins(child, widthMeasureSpec, totalWeight == 0.0F ? this.totalLength : 0, heightMeasureSpec, 0);
                    if (oldWidth != Integer.MIN_VALUE) {
                        lp.width = oldWidth;
                    }

                    int childWidth = child.getMeasuredWidth();
                    if (useExcessSpace) {
                        this.totalLength += childWidth + lp.leftMargin + lp.rightMargin;
                    } else {
                        this.totalLength = Math.max(this.totalLength, this.totalLength + childWidth + lp.leftMargin + lp.rightMargin);
                    }
                }

                boolean matchHeightLocally = false;
                // Match-parent-height children under a non-exact height count only by their
                // margins toward alternativeMaxHeight and are measured again at the end.
                if (heightMode != MeasureSpec.EXACTLY && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    matchHeight = true;
                    matchHeightLocally = true;
                }

                targetWidth = lp.topMargin + lp.bottomMargin;
                int childHeight = child.getMeasuredHeight() + targetWidth;
                maxHeight = Math.max(maxHeight, childHeight);
                allFillParent = allFillParent && lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
                if (lp.weight > 0.0F) {
                    weightedMaxHeight = Math.max(weightedMaxHeight, matchHeightLocally ? targetWidth : childHeight);
                } else {
                    alternativeMaxHeight = Math.max(alternativeMaxHeight, matchHeightLocally ? targetWidth : childHeight);
                }
            }
        }

        // If any ascent slot holds something other than -1, the height becomes at least the
        // largest ascent plus the largest descent.
        if (maxAscent[1] != -1 || maxAscent[0] != -1 || maxAscent[2] != -1 || maxAscent[3] != -1) {
            int ascent = Math.max(maxAscent[3], Math.max(maxAscent[0], Math.max(maxAscent[1], maxAscent[2])));
            int descent = Math.max(maxDescent[3], Math.max(maxDescent[0], Math.max(maxDescent[1], maxDescent[2])));
            maxHeight = Math.max(maxHeight, ascent + descent);
        }

        this.totalLength += paddingRight + paddingLeft;
        int widthSizex = Math.max(this.totalLength, this.getSuggestedMinimumWidth());
        widthSizex = View.resolveSize(widthSizex, widthMeasureSpec);
        // Example: resolved width 400 and a total of 300 give 100 pixels to weighted children. A
        // total of 450 gives -50, and weighted widths shrink, never below 0.
        int remainingExcess = widthSizex - this.totalLength;
        if (remainingExcess != 0 && totalWeight > 0.0F) {
            float weightSum = this.weightSum > 0.0F ? this.weightSum : totalWeight;
            // The baseline slots and maxHeight are reset so the second pass works them out again
            // from the new measurements.
            maxAscent[3] = -1;
            maxAscent[2] = -1;
            maxAscent[1] = -1;
            maxAscent[0] = -1;
            maxDescent[3] = -1;
            maxDescent[2] = -1;
            maxDescent[1] = -1;
            maxDescent[0] = -1;
            maxHeight = -1;
            this.totalLength = 0;

            for (int i = 0; i < count; ++i) {
                View child = this.getChildAt(i);
                if (this.isLayoutChild(child)) {
                    AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                    float childWeight = lp.weight;
                    if (childWeight > 0.0F) {
                        // Example: excess 100 with weights 1 and 3. The first share is 100*1/4 =
                        // 25, leaving 75 and a sum of 3; the second is 75*3/3 = 75. The weight sum
                        // is lowered after measuring, with the same effect as in measureVertical.
                        int share = (int) ((float) remainingExcess * childWeight / weightSum);
                        int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, paddingBottom + paddingTop + lp.topMargin + lp.bottomMargin, lp.height);
                        remainingExcess -= share;
                        if (lp.width == 0 && widthMode == MeasureSpec.EXACTLY) {
                            if (share <= 0) {
                                share = 0;
                            }

                            child.measure(MeasureSpec.makeMeasureSpec(share, MeasureSpec.EXACTLY), childHeightMeasureSpec);
                        } else {
                            int childWidth = child.getMeasuredWidth();
                            childWidth += share;
                            if (childWidth < 0) {
                                childWidth = 0;
                            }

                            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightMeasureSpec);
                        }

                        weightSum -= childWeight;
                    }

                    if (useExcessSpace) {
                        this.totalLength += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    } else {
                        this.totalLength = Math.max(this.totalLength, this.totalLength + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                    }

                    boolean matchHeightLocally = heightMode != MeasureSpec.EXACTLY && lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
                    int childHeight = lp.topMargin + lp.bottomMargin;
                    targetWidth = child.getMeasuredHeight() + childHeight;
                    maxHeight = Math.max(maxHeight, targetWidth);
                    alternativeMaxHeight = Math.max(alternativeMaxHeight, matchHeightLocally ? childHeight : targetWidth);
                    allFillParent = allFillParent && lp.height == ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }

            this.totalLength += paddingRight + paddingLeft;
            if (maxAscent[1] != -1 || maxAscent[0] != -1 || maxAscent[2] != -1 || maxAscent[3] != -1) {
                int ascent = Math.max(maxAscent[3], Math.max(maxAscent[0], Math.max(maxAscent[1], maxAscent[2])));
                int descent = Math.max(maxDescent[3], Math.max(maxDescent[0], Math.max(maxDescent[1], maxDescent[2])));
                maxHeight = Math.max(maxHeight, ascent + descent);
            }
        } else {
            alternativeMaxHeight = Math.max(alternativeMaxHeight, weightedMaxHeight);
        }

        // If every child matches the parent height or the height is exact, the tallest child sets
        // the height; otherwise match-parent children count only by their margins.
        boolean useLargestChild = allFillParent || heightMode == MeasureSpec.EXACTLY;
        targetWidth = paddingTop + paddingBottom + (useLargestChild ? maxHeight : alternativeMaxHeight);
        targetWidth = Math.max(targetWidth, this.getSuggestedMinimumHeight());
        int heightSize = View.resolveSize(targetWidth, heightMeasureSpec);
        this.setMeasuredDimension(widthSizex, heightSize);
        this.measureGravityChildren(widthSizex, heightSize);
        if (matchHeight) {
            // maxHeight now holds an exact height spec. Each match-parent-height child is measured
            // again with it, with its params' width briefly pinned to its measured width and then
            // restored.
            maxHeight = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY);

            for (int i = 0; i < count; ++i) {
                View child = this.getChildAt(i);
                if (this.isLayoutChild(child)) {
                    AnchoredLayoutParams lp = (AnchoredLayoutParams) child.getLayoutParams();
                    if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        int oldWidth = lp.width;
                        lp.width = child.getMeasuredWidth();
                        this.measureChildWithMargins(child, widthMeasureSpec, 0, maxHeight, 0);
                        lp.width = oldWidth;
                    }
                }
            }
        }

    }

    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Identity scan of the gravity list. It runs for each child in every measure and layout loop,
     * so its cost grows with the number of gravity children.
     */
    public final boolean isGravityChild(View v) {
        int count = this.gravityChildren.size();

        for (int i = 0; i < count; ++i) {
            GravityChildInfo child = (GravityChildInfo) this.gravityChildren.get(i);
            if (child.view == v) {
                return true;
            }
        }

        return false;
    }

    /**
     * A child takes part in the regular passes only if it exists, is not GONE and is not a gravity
     * child; INVISIBLE children still take up space.
     */
    public final boolean isLayoutChild(View v) {
        if (v == null) {
            return false;
        } else {
            return v.getVisibility() != View.GONE && !this.isGravityChild(v);
        }
    }

    /**
     * Places every gravity child in a box of width by height. RIGHT (5 after masking with 7)
     * counts xOffset from the right edge, and BOTTOM (80 after masking with 112) counts yOffset
     * from the bottom. Any other gravity, centering included, counts from the left or top.
     * Example: width 400, a child 50 wide, xOffset 10, RIGHT gives left = 340.
     */
    public final void layoutGravityChildren(int width, int height) {
        int count = this.gravityChildren.size();

        for (int i = 0; i < count; ++i) {
            GravityChildInfo gravityChild = (GravityChildInfo) this.gravityChildren.get(i);
            View child = gravityChild.view;
            if (child != null) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int gravity = gravityChild.gravity;
                int horizontalGravity = gravity & 7;
                int verticalGravity = gravity & 112;
                int top;
                if (verticalGravity == 80) {
                    top = height - childHeight - gravityChild.yOffset;
                } else {
                    top = gravityChild.yOffset;
                }

                int left;
                if (horizontalGravity == 5) {
                    left = width - childWidth - gravityChild.xOffset;
                } else {
                    left = gravityChild.xOffset;
                }

                child.layout(left, top, left + childWidth, top + childHeight);
            }
        }

    }

    /**
     * Nested groups and gravity children are no longer tracked after this.
     */
    public final void removeAllViewsInLayout() {
        // ViewGroup.removeAllViews also passes through this method, so the tracking lists are
        // emptied there too.
        super.removeAllViewsInLayout();
        this.nestedGroups.clear();
        this.gravityChildren.clear();
    }

    /**
     * Drops only the last matching gravity entry and the first equal nested group. The two lists
     * are updated only here and in removeAllViewsInLayout.
     */
    public final void removeView(View view) {
        super.removeView(view);

        int count;
        for(count = this.gravityChildren.size() - 1; count >= 0; --count) {
            GravityChildInfo child = (GravityChildInfo)this.gravityChildren.get(count);
            if (child.view == view) {
                this.gravityChildren.remove(count);
                break;
            }
        }

        if (this.nestedGroups != null && view instanceof RTMViewGroup) {
            this.nestedGroups.remove(view);
        }

    }

    /**
     * A root group passes the request to the column activity's touch handler when both exist, and
     * otherwise takes the normal path. A non-root card embed marks itself with forceLayout and
     * asks its parent directly, without the base request. Any other group uses the base request.
     */
    public final void requestLayout() {
        if (this.isRootViewGroup) {
            if (RTMColumnActivity.getInstance() != null && RTMColumnActivity.getInstance().touchHandler != null) {
                RTMColumnActivity.getInstance().touchHandler.requestRelayout(this);
            } else {
                super.requestLayout();
            }
        } else if (this.isCardEmbed) {
            this.forceLayout();
            ViewParent parent = this.getParent();
            if (parent != null) {
                parent.requestLayout();
            }
        } else {
            super.requestLayout();
        }

    }

    /**
     * Each gravity child is measured with EXACTLY specs of the given size. measureChild takes this
     * group's padding off those specs and applies the child's own params within them.
     */
    public final void measureGravityChildren(int widthSize, int heightSize) {
        int count = this.gravityChildren.size();

        for (int i = 0; i < count; ++i) {
            GravityChildInfo child = (GravityChildInfo) this.gravityChildren.get(i);
            this.measureChild(child.view, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }

    }

    public void setDesiredPositionInForm(int pos) {
        this.desiredPositionInForm = pos;
    }

    public void setIsRootViewGroup(boolean isRootView) {
        this.isRootViewGroup = isRootView;
    }

    /**
     * A relayout is requested only when layoutMode is 2; otherwise the new orientation is picked
     * up on the next measure.
     */
    public void setOrientation(int o) {
        if (this.orientation != o) {
            this.orientation = o;
            if (this.layoutMode == 2) {
                this.requestLayout();
                this.invalidate();
            }

        }
    }

    // No scroll animation to advance.
    @Override
    public final void computeScroll() {}

    // Layout request state as reported by ViewGroup, without the root/card-embed handling above.
    private boolean baseIsLayoutRequested() {
        return super.isLayoutRequested();
    }
}
