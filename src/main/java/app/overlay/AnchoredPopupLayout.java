/*
 * Places a popup of equal-height rows beside an anchor view. onMeasure gives each row full width
 * and a shared height, which is ITEM_HEIGHT or less when the rows would not all fit. placeAtAnchor
 * computes the popup's width and offset for a numeric placement code. It returns false and leaves
 * its layout params alone when that placement would run outside the given area. anchorView must be
 * set before placeAtAnchor is called.
 */
package app.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.vellera.ActionBarView;
import app.tasks.ui.TaskCardView;
import app.widgets.StatsBar;

public final class AnchoredPopupLayout extends LinearLayout {
    public View anchorView;
    public int placement;
    /**
     * When true, onMeasure leaves the first two children out of the row-height override.
     */
    public boolean hasHeader;
    /**
     * Optional; its layout view can widen the popup in placeAtAnchor, and as a child it keeps its
     * own layout params.
     */
    public StatsBar layoutProvider;

    /**
     * Default row height: 48 passed through DisplayDimens.scaleIfNotMdpi, used by both onMeasure
     * and placeAtAnchor.
     */
    public static final int ITEM_HEIGHT =
            DisplayDimens.scaleIfNotMdpi(48);

    public AnchoredPopupLayout(Context context) {
        super(context);
        this.anchorView = null;
        this.placement = 1;
        this.hasHeader = false;
        this.layoutProvider = null;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        if (childCount > 0) {
            int availableHeight = getDefaultSize(
                    getSuggestedMinimumHeight(), heightMeasureSpec);

            int childHeight = ITEM_HEIGHT;
            // Rows shrink evenly when they would overflow, and the count includes header children.
            // Example: row height 96, ten children and 800 available give 80 per row.
            if (getChildCount() * childHeight > availableHeight) {
                childHeight = availableHeight / getChildCount();
            }

            int i;
            if (hasHeader) {
                i = 2;
            } else {
                i = 0;
            }

            while (i < childCount) {
                View childView = getChildAt(i);

                StatsBar statsBar = this.layoutProvider;
                // The layoutProvider child is skipped and keeps whatever params it already had.
                if (statsBar == null || childView != statsBar) {
                    LinearLayout.LayoutParams childParams =
                            new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, childHeight);

                    childView.setLayoutParams(childParams);
                }
                ++i;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final boolean placeAtAnchor(
            int anchorPlacement, int availableWidth, int availableHeight) {
        // Get number of child views
        int childCount = getChildCount();
        // Get default width in pixels from DisplayDimens
        int width = DisplayDimens.scaleIfNotMdpi(250);

        // Width starts at scaled 250. When the layoutProvider's layout view measures wider than
        // zero within the available area, the width becomes that width clamped between scaled 250
        // and scaled 405; at scale 1 a 300 px view gives 300 and a 500 px view gives 405.
        StatsBar statsBar = this.layoutProvider;
        if (statsBar != null) {
            View contentView = statsBar.getLayoutView();
            if (contentView != null) {
                contentView.measure(
                        MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));

                if (contentView.getMeasuredWidth() != 0) {
                    int minWidth =
                            Math.max(
                                    DisplayDimens.scaleIfNotMdpi(250),
                                    contentView.getMeasuredWidth());
                    width = Math.min(
                            DisplayDimens.scaleIfNotMdpi(405), minWidth);
                }
            }
        }

        int totalHeight = ITEM_HEIGHT * childCount;
        // Follows onMeasure's shrink rule: fitItemCount holds the per-row height, not a count, so
        // the total rounds down to a multiple of childCount. Example: 800 available and 10 rows
        // give 80 per row and 800 in total.
        if (totalHeight > availableHeight) {
            int fitItemCount = availableHeight / childCount;
            totalHeight = fitItemCount * childCount;
        }

        int[] anchorPosition = new int[2];

        this.anchorView.getLocationInWindow(anchorPosition);

        int anchorX = anchorPosition[0];
        // The anchor's window top is raised by scaled 20 before every placement below, so all
        // vertical positions share that offset.
        int anchorY = anchorPosition[1] - DisplayDimens.scaleIfNotMdpi(20);

        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();

        int centerX = (anchorWidth / 2) + anchorX;
        int centerY = (anchorHeight / 2) + anchorY;
        int popupX = anchorX;
        int popupY = anchorY;
        int paddingBottom = DisplayDimens.dp5;
        int paddingSmall = DisplayDimens.dp10;
        int bottomPadding = DisplayDimens.dp4;

        // Placement 7 puts the popup below the anchor, shifted right by dp10. A TaskCardView
        // anchor pulls it up by dp5; any other anchor pushes it down by ActionBarView.ITEM_WIDTH
        // minus dp10. Overflowing the right edge is corrected by pulling left, while overflowing
        // the bottom fails.
        if (anchorPlacement == 7) {
            popupX = anchorX + paddingSmall;
            popupY = anchorY + anchorHeight;

            if (this.anchorView instanceof TaskCardView) {
                popupY -= paddingBottom;
            } else {
                popupY += (ActionBarView.ITEM_WIDTH - paddingSmall);
            }

            if (popupX + width > availableWidth) {
                popupX = availableWidth - (width + paddingBottom);
            }

            if (popupY + totalHeight > availableHeight) {
                return false;
            }
        } else {
            if (anchorPlacement != 1 && anchorPlacement != 6) {
                // Placement 2 puts the popup above the anchor, centered on it with a dp4 gap; it
                // fails when the top would be negative.
                if (anchorPlacement == 2) {
                    popupY = anchorY;

                    popupY -= (totalHeight + bottomPadding);
                    popupX = centerX - (width / 2);

                    if (popupX + width > availableWidth) {
                        popupX = availableWidth - (width + paddingBottom);
                    }

                    if (popupY < 0) {
                        return false;
                    }
                } else if (anchorPlacement == 3) {
                    popupX = anchorX;

                    popupX -= width;
                    popupY =
                            Math.max(paddingBottom, centerY - (totalHeight / 2));

                    if (popupX < 0) {
                        return false;
                    }
                } else if (anchorPlacement == 4) {
                    popupX = anchorX + anchorWidth;
                    popupY =
                            Math.max(paddingBottom, centerY - (totalHeight / 2));

                    if (popupX + width > availableWidth) {
                        return false;
                    }
                } else if (anchorPlacement == 5) {
                    popupX = anchorX + anchorWidth - (width + paddingBottom);
                    popupY = anchorY;

                    if (popupY + totalHeight > availableHeight) {
                        popupY = anchorY + anchorHeight - totalHeight;
                    }
                }
            } else {
                // Placements 1 and 6 put the popup below the anchor, centered on it; 6 also moves
                // it up and right by dp9.
                popupY = anchorY + anchorHeight;
                popupX = centerX - (width / 2);

                if (anchorPlacement == 6) {
                    int verticalOffset = DisplayDimens.dp9;
                    popupY -= verticalOffset;
                    popupX += verticalOffset;
                }

                if (popupX + width > availableWidth) {
                    popupX = availableWidth - (width + paddingBottom);
                }

                if (popupY + totalHeight > availableHeight) {
                    return false;
                }
            }
        }
        // Create the layout parameters
        FrameLayout.LayoutParams layoutParams =
                AppUtils.createFrameLayoutParams(
                        width,
                        LayoutParams.WRAP_CONTENT, new int[] {
                                popupX,
                                popupY,
                                0,
                                0
                        });

        // Only reached when the placement fits; the width and the popupX and popupY pair go to
        // AppUtils.createFrameLayoutParams.
        layoutParams.gravity = Gravity.TOP;

        // Apply the layout parameters
        this.setLayoutParams(layoutParams);
        return true;
    }
}
