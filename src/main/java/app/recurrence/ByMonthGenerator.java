/*
 * Gives out the listed months of the cursor's year, one per call, and returns false once they are
 * used up. A cursor in a new year restarts the list at its first entry, so an empty array never
 * yields a month.
 */
package app.recurrence;

import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;

/**
 * Yields the listed months (sorted, 1 to 12) of each year.
 */
public final class ByMonthGenerator extends DateGenerator {
    public final int[] months;
    public int year;
    public int index;

    public ByMonthGenerator(CalendarDateTime start, int[] months) {
        this.months = months;
        this.year = start.year;
    }

    @Override
    public boolean nextMatch(DateCursor dateCursor) {
        if (this.year != dateCursor.year) {
            this.index = 0;
            this.year = dateCursor.year;
        }
        if (this.index >= this.months.length) {
            return false;
        }
        dateCursor.month = this.months[this.index++];
        return true;
    }
}
