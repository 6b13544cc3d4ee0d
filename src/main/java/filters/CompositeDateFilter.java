package filters;

import app.calendar.CalendarDate;
import app.dateutil.DateFilter;

/**
 * Accepts a date only when every one of its filters does.
 */
public final class CompositeDateFilter implements DateFilter {
    public final DateFilter[] filters;

    public CompositeDateFilter(DateFilter[] filters) {
        this.filters = filters;
    }

    @Override
    public boolean accepts(CalendarDate date) {
        for (DateFilter filter : this.filters) {
            if (!filter.accepts(date)) {
                return false;
            }
        }
        return true;
    }
}
