package filters;

import app.calendar.CalendarDate;
import app.dateutil.DateFilter;

/**
 * Accepts every date: a repeat rule with no end, or no further restriction.
 */
public final class AcceptAllFilter implements DateFilter {
    public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

    @Override
    public boolean accepts(CalendarDate date) {
        return true;
    }
}
