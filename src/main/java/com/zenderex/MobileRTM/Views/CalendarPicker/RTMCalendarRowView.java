/*
 * Arranges a row of day cells, sized for seven per row and centered horizontally, and turns a tap
 * on a cell into a date pick. onMeasure sets cellWidth and onLayout reads it, so layout depends on
 * a prior measure pass. Each child added gets this row as its click listener. onClick checks the
 * tapped cell's date against the picker's bounds, then either selects it and rewrites the due-date
 * controller's timestamp, or shows an "Invalid date" toast.
 */
package com.zenderex.MobileRTM.Views.CalendarPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.calendar.CalendarPickerCallbacks;
import app.calendar.CalendarPickerListener;
import app.calendar.DateSelectionListener;
import app.calendar.DayCellDescriptor;
import app.calendar.InvalidDateListener;
import app.qualedex.DisplayDimens;
import app.ui.DueDateController;
import dates.DateSettings;
import time.Timestamp;

import java.util.Calendar;
import java.util.Date;

public class RTMCalendarRowView extends ViewGroup implements View.OnClickListener {
    /**
     * When null, taps are ignored; otherwise onClick casts it to CalendarPickerCallbacks, so it
     * must be that type.
     */
    public CalendarPickerListener listener;

    /**
     * When true, children may be shorter than the cell width; otherwise every cell is forced
     * square.
     */
    public boolean headerRow;

    /**
     * Written by onMeasure and read by onLayout for each cell's width and the row's centering
     * offset.
     */
    public int cellWidth;

    public RTMCalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        System.currentTimeMillis();
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Starts from 40 scaled by DisplayDimens and is capped at a seventh of the width; for
        // example, a 252 px width caps cells at 36 px.
        cellWidth = DisplayDimens.scaleIfNotMdpi(40);
        int maxCellWidth = width / 7;
        if (cellWidth > maxCellWidth) {
            cellWidth = maxCellWidth;
        }

        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        // Header rows let a child pick any height up to cellWidth, while day rows get the exact
        // width spec in both directions.
        int cellHeightSpec = headerRow ? MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST) : cellWidthSpec;

        // Measure each view.
        int hMax = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(cellWidthSpec, cellHeightSpec);
            if (child.getMeasuredHeight() > hMax) {
                hMax = child.getMeasuredHeight();
            }
        }

        // The row is as tall as its tallest child plus vertical padding, and the given width is
        // widened by horizontal padding.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                hMax + getPaddingTop() + getPaddingBottom());
        System.currentTimeMillis();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        System.currentTimeMillis();
        // Layout each day, centering the seven cells horizontally.
        int count = getChildCount();
        int height = b - t;
        // Starts half of seven cells left of center; with a 300 px row and 36 px cells, xNow = 150
        // - 252/2 = 24, so the cells span 24 to 276.
        int xNow = (r - l) / 2 - 7 * cellWidth / 2;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // Every cell runs from the row's top to its full laid-out height.
            v.layout(xNow, 0, xNow + cellWidth, height);
            xNow += cellWidth;
        }
        System.currentTimeMillis();
    }

    @Override
    public final void onClick(View view) {
        CalendarPickerListener listener = this.listener;
        if (listener != null) {
            RTMCalendarCellView cellView = (RTMCalendarCellView) view;
            // The child's tag must be the DayCellDescriptor for its day; the date comes from it.
            DayCellDescriptor cell = (DayCellDescriptor) view.getTag();
            CalendarPickerCallbacks callbacks = (CalendarPickerCallbacks) listener;
            Date date = cell.date;
            RTMCalendarPickerView pickerView = callbacks.pickerView;
            Calendar minCal = pickerView.minCal;
            Calendar maxCal = pickerView.maxCal;
            Date minDate = minCal.getTime();
            // Only dates from the minimum (inclusive) up to the maximum (exclusive) can be picked.
            boolean inRange = (date.equals(minDate) || date.after(minDate)) && date.before(maxCal.getTime());
            if (inRange) {
                // The due date is rewritten only when doSelectDate returns true.
                if (pickerView.doSelectDate(date, cell)) {
                    DateSelectionListener dateListener = pickerView.dateListener;
                    if (dateListener != null) {
                        DueDateController controller = (DueDateController) dateListener;
                        // The new value starts from the picked date; when a time is kept,
                        // getDateTimeMillis sets its hour and minute and zeroes seconds and
                        // milliseconds.
                        DateSettings settings = new DateSettings(date);
                        Timestamp previous = controller.dueDate;
                        // Keep the previously chosen time of day when the due date has one.
                        if (previous != null && controller.hasTime) {
                            int hour = previous.getHour();
                            int minute = controller.dueDate.getMinute();
                            settings.millis = settings.chronology.getDateTimeMillis(settings.millis, hour, minute, 0, 0);
                        }
                        controller.dueDate = settings.build();
                        // The controller's labels are refreshed after each new due date.
                        controller.updateLabels();
                    }
                }
            } else {
                // The toast appears only when an invalid-date listener is set, and it uses that
                // listener's picker view for its context.
                InvalidDateListener invalidListener = pickerView.invalidDateListener;
                if (invalidListener != null) {
                    Toast.makeText(((CalendarPickerCallbacks) invalidListener).pickerView.getContext(), "Invalid date", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Android's addView overloads funnel into this one, so every child gets this row as its
        // click handler and onClick receives its taps.
        child.setOnClickListener(this);
        super.addView(child, index, params);
    }

    public void setListener(CalendarPickerListener listener) {
        this.listener = listener;
    }

    public void setIsHeaderRow(boolean isHeaderRow) {
        this.headerRow = isHeaderRow;
    }

}
