/*
 * Arranges calendar rows in a seven-column grid, stacking them top to bottom. The first child
 * added is marked as the header row. onMeasure splits the width into seven equal cell widths,
 * measures each visible row to that width and caches the result per width. setNumRows clears that
 * cache when the row count changes, so the next pass measures again, and onLayout then places the
 * rows using the heights onMeasure produced.
 */
package com.zenderex.MobileRTM.Views.CalendarPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RTMCalendarGridView extends ViewGroup {
    public int lastMeasuredSize = 0;
    public int numRows;

    public void setNumRows(int numRows) {
        if (this.numRows != numRows) {
            this.lastMeasuredSize = 0;
        }

        this.numRows = numRows;
    }

    public RTMCalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first child added must be an RTMCalendarRowView, or the cast throws
        // ClassCastException; later children are not cast.
        if (getChildCount() == 0) {
            RTMCalendarRowView cast = (RTMCalendarRowView) child;
            cast.setIsHeaderRow(true);
        }

        super.addView(child, index, params);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        long startTime = System.currentTimeMillis();
        int totalHeight = 0;

        for (int idx = 0, count = getChildCount(); idx < count; idx++) {
            View child = getChildAt(idx);
            int childHeight = child.getMeasuredHeight();
            child.layout(0, totalHeight, right - left, totalHeight + childHeight);
            totalHeight = totalHeight + childHeight;
        }

        long endTime = System.currentTimeMillis();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.toString(widthMeasureSpec);
        MeasureSpec.toString(heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // same width as last time: keep the previous measurement
        if (lastMeasuredSize == measuredWidth) {
            // The cache key is the width alone and ignores the height spec; since lastMeasuredSize
            // starts at 0, a first width of 0 also lands here.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            long startTime = System.currentTimeMillis();
            this.lastMeasuredSize = measuredWidth;

            // Integer division drops the remainder: a width of 353 gives cells 50 wide, a
            // 350-pixel grid and a measured width of 352.
            int cellWidth = measuredWidth / 7;
            int gridWidth = cellWidth * 7;

            int gridWidthMeasureSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            int cellWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);

            int totalHeight = 0;
            for (int idx = 0, count = getChildCount(); idx < count; idx++) {
                View child = getChildAt(idx);

                if (child.getVisibility() == View.VISIBLE) {
                    if (idx == 0) {
                        // The header row may be at most one cell width tall, while every other row
                        // is made exactly one cell width tall.
                        int headerHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
                        measureChild(child, gridWidthMeasureSpec, headerHeightMeasureSpec);
                    } else {
                        measureChild(child, gridWidthMeasureSpec, cellWidthMeasureSpec);
                    }

                    totalHeight = totalHeight + child.getMeasuredHeight();
                }
            }

            int totalWidth = gridWidth + 2;

            setMeasuredDimension(totalWidth, totalHeight);
            long endTime = System.currentTimeMillis();
        }
    }
}
