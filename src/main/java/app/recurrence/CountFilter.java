package app.recurrence;

import app.calendar.CalendarDate;
import app.dateutil.DateFilter;

/**
 * Accepts the first count dates it is asked about (COUNT).
 */
public final class CountFilter implements DateFilter {
    public int count;

    public CountFilter(int count) {
        this.count = count;
    }

    @Override
    public boolean accepts(CalendarDate date) {
        return --this.count >= 0;
    }
}
