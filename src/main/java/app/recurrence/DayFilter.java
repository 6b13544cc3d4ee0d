package app.recurrence;

import app.calendar.CalendarDate;
import app.calendar.WeekStart;
import app.calendar.WeekdayNum;
import app.dateutil.DateFilter;
import app.dateutil.DateUtil;

/**
 * Accepts dates on the BYDAY weekdays; a count (2TU, -1FR) is the weekday's place within the year
 * when inYear is set, else within the month.
 */
public final class DayFilter implements DateFilter {
    public final boolean inYear;
    public final WeekdayNum[] weekdays;

    public DayFilter(boolean inYear, WeekStart weekStart, WeekdayNum[] weekdays) {
        this.inYear = inYear;
        this.weekdays = weekdays;
    }

    @Override
    public boolean accepts(CalendarDate date) {
        WeekStart dayOfWeek = WeekStart.dayOfWeek(date);
        // the date's 0-based place in its year or month, and that period's length
        int place = this.inYear ? DateUtil.dayOfYearStart(date.year, date.month, date.day) : date.day - 1;
        int periodDays = this.inYear ? DateUtil.daysInYear(date.year) : DateUtil.daysInMonth(date.year, date.month);
        for (WeekdayNum weekday : this.weekdays) {
            if (weekday.wday == dayOfWeek && (weekday.num == 0 || weekday.num == 1 + place / 7 || weekday.num == -1 - (periodDays - 1 - place) / 7)) {
                return true;
            }
        }
        return false;
    }
}
