package app.recurrence;

import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;

/**
 * Steps the cursor's year by the interval. counter bounds the years tried without an occurrence
 * and is reset to 100 after each one, so a rule that never matches ends.
 */
public final class DateAdvancer {
    public final int interval;
    public int year;
    public int counter = 100;

    public DateAdvancer(CalendarDateTime start, int interval) {
        this.interval = interval;
        this.year = start.year - interval;
    }

    public void advance(DateCursor dateCursor) throws RecurrenceException {
        if (--this.counter < 0) {
            throw new RecurrenceException();
        }
        this.year += this.interval;
        dateCursor.year = this.year;
    }
}
