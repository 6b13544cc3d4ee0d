package app.recurrence;

import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;
import app.dateutil.DateUtil;

/**
 * Yields every interval-th day counted from the start date, across month boundaries.
 */
public final class IntervalGenerator extends DateGenerator {
    public final int interval;
    public int year;
    public int month;
    public int day;
    public int daysInMonth;

    public IntervalGenerator(CalendarDateTime start, int interval) {
        this.interval = interval;
        // One interval before the start, so the first step lands on it.
        int dayNumber = DateUtil.dayNumber(start.year, start.month, start.day) - interval;
        this.year = start.year;
        this.month = start.month;
        while (DateUtil.dayNumber(this.year, this.month, 1) > dayNumber) {
            if (--this.month < 1) {
                this.month = 12;
                this.year--;
            }
        }
        this.day = dayNumber - DateUtil.dayNumber(this.year, this.month, 1) + 1;
        this.daysInMonth = DateUtil.daysInMonth(this.year, this.month);
    }

    @Override
    public boolean nextMatch(DateCursor dateCursor) {
        int next;
        if (this.year == dateCursor.year && this.month == dateCursor.month) {
            next = this.day + this.interval;
            if (next > this.daysInMonth) {
                return false;
            }
        } else {
            this.daysInMonth = DateUtil.daysInMonth(dateCursor.year, dateCursor.month);
            // The first day of the new month that is a whole number of intervals from the last one.
            int daysBetween = DateUtil.dayNumber(dateCursor.year, dateCursor.month, 1) - DateUtil.dayNumber(this.year, this.month, this.day);
            next = (this.interval - daysBetween % this.interval) % this.interval + 1;
            if (next > this.daysInMonth) {
                return false;
            }
            this.year = dateCursor.year;
            this.month = dateCursor.month;
        }
        this.day = dateCursor.day = next;
        return true;
    }
}
