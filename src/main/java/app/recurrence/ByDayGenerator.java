package app.recurrence;

import app.calendar.CalendarDateTime;
import app.calendar.WeekStart;
import app.calendar.WeekdayNum;
import app.dateutil.DateCursor;
import app.dateutil.DateUtil;
import app.tasks.AppDataSync;
import app.vellera.AppUtils;

/**
 * Yields the days of each month that the BYDAY entries name. A count (2TU, -1FR) counts within the
 * year when inYear is set, else within the month; an entry without a count takes every such
 * weekday.
 */
public final class ByDayGenerator extends DateGenerator {
    public final boolean inYear;
    public final WeekdayNum[] weekdays;
    public int[] days;
    public int year;
    public int month;
    public int index;

    public ByDayGenerator(CalendarDateTime start, boolean inYear, WeekdayNum[] weekdays) {
        this.inYear = inYear;
        this.weekdays = weekdays;
        this.year = start.year;
        this.month = start.month;
        computeDays();
    }

    public void computeDays() {
        int daysInMonth = DateUtil.daysInMonth(this.year, this.month);
        // the period the counts run in, and the month's first day as an offset into it
        int periodDays = this.inYear ? DateUtil.daysInYear(this.year) : daysInMonth;
        int firstDay = this.inYear ? DateUtil.dayOfYearStart(this.year, this.month, 1) : 0;
        WeekStart periodStart = WeekStart.dayOfWeek(new CalendarDateTime(this.year, this.inYear ? 1 : this.month, 1, 0, 0, 0));
        int firstWeek = firstDay / 7;
        AppDataSync a = new AppDataSync(1);
        for (WeekdayNum weekday : this.weekdays) {
            if (weekday.num != 0) {
                int day = AppUtils.Companion.findDayOfMonth(periodStart, periodDays, weekday.num, weekday.wday, firstDay, daysInMonth);
                if (day != 0) {
                    a.markIndex(day);
                }
            } else {
                for (int week = firstWeek; week <= firstWeek + 6; week++) {
                    int day = AppUtils.Companion.findDayOfMonth(periodStart, periodDays, week, weekday.wday, firstDay, daysInMonth);
                    if (day != 0) {
                        a.markIndex(day);
                    }
                }
            }
        }
        this.days = a.toIntArray();
    }

    @Override
    public boolean nextMatch(DateCursor dateCursor) {
        if (this.year != dateCursor.year || this.month != dateCursor.month) {
            this.year = dateCursor.year;
            this.month = dateCursor.month;
            computeDays();
            this.index = 0;
        }
        if (this.index >= this.days.length) {
            return false;
        }
        dateCursor.day = this.days[this.index++];
        return true;
    }
}
