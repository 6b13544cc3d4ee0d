/*
 * Builds a month-by-month grid of day cells and keeps one selected day. setRange must run first:
 * it rebuilds items and weeksByMonth from the range, marks which cells can be picked, and attaches
 * or refreshes the adapter built with this view. scrollTo then searches those grids for a date,
 * selects its cell through doSelectDate and posts a scroll to that month; before any setRange it
 * finds nothing.
 */
package com.zenderex.MobileRTM.Views.CalendarPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.calendar.CalendarMonth;
import app.calendar.CalendarMonthAdapter;
import app.calendar.CalendarPickerCallbacks;
import app.calendar.DateSelectionListener;
import app.calendar.DayCellDescriptor;
import app.calendar.InvalidDateListener;
import app.calendar.ScrollToPositionRunnable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A scrolling list of months to pick one day from. items holds the months between minCal
 * (inclusive) and maxCal (exclusive), and weeksByMonth each month's weeks of seven day cells.
 */
public class RTMCalendarPickerView extends ListView {
    public final BaseAdapter adapter;
    public final CalendarPickerCallbacks listener;
    public final ArrayList items = new ArrayList();
    public final ArrayList weeksByMonth = new ArrayList();
    public final ArrayList selectedCells = new ArrayList();
    // Shared scratch calendar; the month adapter uses it for the weekday header.
    public final Calendar calendar = Calendar.getInstance();
    public final Calendar minCal = Calendar.getInstance();
    public final Calendar maxCal = Calendar.getInstance();
    // weekday names for the header row
    public final DateFormat dateFormat = new SimpleDateFormat("EEE");
    public DateSelectionListener dateListener;
    public InvalidDateListener invalidDateListener;

    /**
     * The callbacks object, built with this view, is also the default invalid-date listener;
     * dateListener stays null until setOnDateSelectedListener.
     */
    public RTMCalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = new CalendarPickerCallbacks(this);
        this.invalidDateListener = this.listener;
        this.adapter = new CalendarMonthAdapter(this);
        setDivider(null);
        setDividerHeight(0);
    }

    public void setOnDateSelectedListener(DateSelectionListener dateSelectionListener) {
        this.dateListener = dateSelectionListener;
    }

    /**
     * Zeroing the time makes before() compare whole days, so a max at any hour of a day leaves
     * that whole day out.
     */
    static void setMidnight(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Shows the months from min to max; days before min's day or from max's day on cannot be
     * picked.
     */
    public void setRange(Date min, Date max) {
        // Clearing all three lets a repeated call replace the grid; the old selected cells
        // belonged to the discarded grid.
        this.items.clear();
        this.weeksByMonth.clear();
        this.selectedCells.clear();
        this.minCal.setTime(min);
        this.maxCal.setTime(max);
        setMidnight(this.minCal);
        setMidnight(this.maxCal);
        Calendar today = Calendar.getInstance();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
        Calendar month = Calendar.getInstance();
        month.setTime(this.minCal.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Months run from min's month while their first day is before maxCal: min on 20 January
        // and max on 1 March give January and February; max on 2 March adds March with only the
        // 1st selectable.
        while (month.before(this.maxCal)) {
            this.items.add(new CalendarMonth(monthFormat.format(month.getTime())));
            // Weeks start on the locale's first weekday, so the first week may begin in the month
            // before.
            Calendar cal = (Calendar) month.clone();
            // Weeks starting Sunday (1) and a month starting Wednesday (4) give -3, back to
            // Sunday; weeks starting Monday (2) and a month starting Sunday (1) give 1, turned
            // into -6, back to Monday.
            int offset = cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
            cal.add(Calendar.DATE, offset > 0 ? offset - 7 : offset);
            ArrayList weeks = new ArrayList();
            // Comparing year*12+month keeps adding weeks until cal passes into the next month,
            // also across a year end; the last week may end with days of the next month.
            while (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) <= month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)) {
                List week = new ArrayList(7);
                for (int i = 0; i < 7; i++) {
                    Date date = cal.getTime();
                    boolean currentMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                    // cal keeps minCal's midnight time, so the checks are per day: a cell is
                    // pickable only in its own month and from minCal inclusive to maxCal
                    // exclusive.
                    boolean selectable = currentMonth && !cal.before(this.minCal) && cal.before(this.maxCal);
                    boolean isToday = cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                    week.add(new DayCellDescriptor(date, currentMonth, selectable, false, isToday, cal.get(Calendar.DAY_OF_MONTH)));
                    cal.add(Calendar.DATE, 1);
                }
                weeks.add(week);
            }
            this.weeksByMonth.add(weeks);
            month.add(Calendar.MONTH, 1);
        }
        // The adapter is attached on the first call only; later calls just refresh it.
        if (getAdapter() == null) {
            setAdapter(this.adapter);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Selects the day of date, if it can be picked, and scrolls its month into view.
     */
    public void scrollTo(Date date, boolean smoothScroll) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        for (int monthIndex = 0; monthIndex < this.weeksByMonth.size(); monthIndex++) {
            // A day shown in a neighbouring month's grid is not selectable there, so only its own
            // month's cell matches; the first match ends the search even if selection fails.
            for (Object week : (List) this.weeksByMonth.get(monthIndex)) {
                for (Object item : (List) week) {
                    DayCellDescriptor cell = (DayCellDescriptor) item;
                    this.calendar.setTime(cell.date);
                    if (cell.selectable && this.calendar.get(Calendar.YEAR) == target.get(Calendar.YEAR) && this.calendar.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) {
                        if (doSelectDate(date, cell)) {
                            // Posted, the scroll runs after this call and the data change it
                            // triggered.
                            post(new ScrollToPositionRunnable(this, smoothScroll, monthIndex));
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Makes cell the only selected day; returns false for a null date.
     */
    public boolean doSelectDate(Date date, DayCellDescriptor cell) {
        if (date == null) {
            return false;
        }
        // Clearing the old flags keeps at most one selected cell.
        for (Object selected : this.selectedCells) {
            ((DayCellDescriptor) selected).selected = false;
        }
        this.selectedCells.clear();
        cell.selected = true;
        this.selectedCells.add(cell);
        this.adapter.notifyDataSetChanged();
        return true;
    }
}
