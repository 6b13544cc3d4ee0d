package app.recurrence;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.calendar.WeekStart;
import app.dateutil.DateFilter;
import app.dateutil.DateUtil;

/**
 * Accepts dates in every interval-th week, counting from the week (starting on weekStart) that
 * holds the start date.
 */
public final class WeekIntervalFilter implements DateFilter {
    public final int interval;
    public final int firstWeekStart;

    public WeekIntervalFilter(CalendarDateTime start, WeekStart weekStart, int interval) {
        this.interval = interval;
        this.firstWeekStart = DateUtil.dayNumber(start.year, start.month, start.day) - (7 + WeekStart.dayOfWeek(start).index - weekStart.index) % 7;
    }

    @Override
    public boolean accepts(CalendarDate date) {
        int days = DateUtil.dayNumber(date.year, date.month, date.day) - this.firstWeekStart;
        return Math.floorMod(Math.floorDiv(days, 7), this.interval) == 0;
    }
}
