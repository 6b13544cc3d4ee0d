/*
 * Measures and lays out bottom navigation items as one horizontal row that is only as wide as its
 * items. onMeasure fills itemWidths with one width per child. When j.e passes and horizontal
 * translation is enabled, the selected item gets its own width; otherwise the width is split
 * evenly. It then measures each visible child exactly at that width. onLayout places the children
 * edge to edge using those measured widths, mirrored for right-to-left layouts.
 */
package app.navigation.bottom;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import com.zenderex.MobileRTM.R;
import com.google.android.material.navigation.h;
import com.google.android.material.navigation.j;

import java.util.ArrayList;

public final class HorizontalBottomNavMenu extends j {
    /**
     * Rebuilt on every measure pass with one Integer per child, and 0 for GONE children, so list
     * indices match child indices.
     */
    public final ArrayList itemWidths = new ArrayList();
    public final int maxItemWidth;
    public final int minItemWidth;
    public final int maxActiveItemWidth;
    public final int minActiveItemWidth;
    public boolean horizontalTranslationEnabled;

    public HorizontalBottomNavMenu(Context context) {
        super(context);
        // 17 is Gravity.CENTER, so the row wraps its content and is centered in its FrameLayout
        // parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        setLayoutParams(layoutParams);
        Resources resources = getResources();
        maxItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        minItemWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        maxActiveItemWidth =
                resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        minActiveItemWidth =
                resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MenuBuilder menu = getMenu();
        int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int menuSize = menu.getVisibleItems().size();
        int childCount = getChildCount();
        ArrayList widths = this.itemWidths;
        widths.clear();
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
        int labelVisibilityMode = getLabelVisibilityMode();
        boolean isShifting = j.e(labelVisibilityMode, menuSize);
        int itemWidth;
        if (isShifting && horizontalTranslationEnabled) {
            // The selected child is measured up to maxActiveItemWidth and gets at least
            // minActiveItemWidth; a GONE selected child keeps minActiveItemWidth and is counted as
            // inactive.
            View activeChild = getChildAt(getSelectedItemPosition());
            int activeWidth = minActiveItemWidth;
            if (activeChild.getVisibility() != 8) {
                activeChild.measure(
                        View.MeasureSpec.makeMeasureSpec(this.maxActiveItemWidth, MeasureSpec.AT_MOST),
                        heightSpec);
                activeWidth = Math.max(activeWidth, activeChild.getMeasuredWidth());
            }
            int inactiveCount = menuSize - (activeChild.getVisibility() != 8 ? 1 : 0);
            // Caps the active width so every inactive item can still get minItemWidth. Example:
            // width 1000, four items, active measures 300, minItemWidth 100, maxActiveItemWidth
            // 400, maxItemWidth 250: active = min(700, 300) = 300, remainder 700, inactive =
            // min(233, 250) = 233, extraWidth = 700 - 699 = 1. A zero inactive count divides by 1
            // instead.
            int activeItemWidth = Math.min(screenWidth - (this.minItemWidth * inactiveCount), Math.min(activeWidth, this.maxActiveItemWidth));
            int remainingWidth = screenWidth - activeItemWidth;
            int inactiveItemWidth = Math.min(remainingWidth / (inactiveCount == 0 ? 1 : inactiveCount), this.maxItemWidth);
            int extraWidth = remainingWidth - (inactiveCount * inactiveItemWidth);
            int index = 0;
            while (index < childCount) {
                if (getChildAt(index).getVisibility() != 8) {
                    int baseWidth = index == getSelectedItemPosition() ? activeItemWidth : inactiveItemWidth;
                    // Leftover pixels go one each to the first visible children in index order,
                    // selected or not; no child gets more than one, so if the maxItemWidth cap
                    // leaves more pixels than children, the rest stay unused.
                    if (extraWidth > 0) {
                        itemWidth = baseWidth + 1;
                        extraWidth--;
                    } else {
                        itemWidth = baseWidth;
                    }
                } else {
                    itemWidth = 0;
                }
                widths.add(itemWidth);
                index++;
            }
        } else {
            // Every visible item gets an equal share capped at maxActiveItemWidth, with menuSize
            // counting visible menu items. Example: 1000 over three items gives 333 each, and the
            // 1 leftover pixel goes to the first visible child, at most one per child.
            int sharedWidth = Math.min(screenWidth / (menuSize == 0 ? 1 : menuSize), this.maxActiveItemWidth);

            // Calculate remainder width
            int remainderWidth = screenWidth - (menuSize * sharedWidth);
            for (int index = 0; index < childCount; index++) {
                int width;
                if (getChildAt(index).getVisibility() != View.GONE) {
                    width = sharedWidth;
                    if (remainderWidth > 0) {
                        remainderWidth -= 1;
                        ++width;
                    }
                } else {
                    width = 0;
                }

                widths.add(width);
            }
        }

        int childrenWidth = 0;
        // Reads widths by child index, which relies on both branches adding exactly one entry per
        // child.
        for (int k = 0; k < childCount; ++k) {
            View childAt = this.getChildAt(k);
            if (childAt.getVisibility() != View.GONE) {
                int width = (Integer) widths.get(k);
                int makeWidthSpec =
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                childAt.measure(makeWidthSpec, heightSpec);
                childAt.getLayoutParams().width =
                        childAt.getMeasuredWidth();
                childrenWidth += childAt.getMeasuredWidth();
            }
        }
        // The row's own width is the sum of the visible child widths, so it can be narrower than
        // the width spec; its height is the spec's size.
        setMeasuredDimension(childrenWidth, heightSize);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;
        int offset = 0;

        for (int i = 0; i < childCount; ++i) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }

            // Offsets accumulate from the start edge; in RTL each child is placed offset pixels in
            // from the right, so the first child ends at the right edge.
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                int rightMargin = width - offset;
                childView.layout(
                        rightMargin - childView.getMeasuredWidth(), 0, rightMargin, height);
            } else {
                childView.layout(offset, 0, offset + childView.getMeasuredWidth(), height);
            }

            offset += childView.getMeasuredWidth();
        }
    }

    /**
     * Only stores the flag; onMeasure reads it on its next pass.
     */
    public void setItemHorizontalTranslationEnabled(boolean enabled) {
        horizontalTranslationEnabled = enabled;
    }

    @Override
    public final h d(Context context) {
        return new BottomNavLayoutConfig(context);
    }
}
