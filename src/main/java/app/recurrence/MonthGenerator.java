package app.recurrence;

import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;

/**
 * Yields every interval-th month counted from the start month, across year boundaries.
 */
public final class MonthGenerator extends DateGenerator {
    public final int interval;
    public int year;
    public int month;

    public MonthGenerator(CalendarDateTime start, int interval) {
        this.interval = interval;
        this.year = start.year;
        this.month = start.month - interval;
        while (this.month < 1) {
            this.month += 12;
            this.year--;
        }
    }

    @Override
    public boolean nextMatch(DateCursor dateCursor) {
        int next;
        if (this.year != dateCursor.year) {
            int monthsBetween = (dateCursor.year - this.year) * 12 - (this.month - 1);
            next = (this.interval - monthsBetween % this.interval) % this.interval + 1;
            // The year is kept until a month is found, so the count above stays right.
            if (next > 12) {
                return false;
            }
            this.year = dateCursor.year;
        } else {
            next = this.month + this.interval;
            if (next > 12) {
                return false;
            }
        }
        this.month = dateCursor.month = next;
        return true;
    }
}
