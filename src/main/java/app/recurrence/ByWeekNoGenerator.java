package app.recurrence;

import app.calendar.CalendarDateTime;
import app.calendar.WeekStart;
import app.dateutil.DateCursor;
import app.dateutil.DateUtil;
import app.tasks.AppDataSync;

/**
 * Yields, month by month, the days of the listed weeks of the year. Week 1 is the first week,
 * starting on weekStart, with at least 4 days in the year; negative weeks count from the year's
 * end.
 */
public final class ByWeekNoGenerator extends DateGenerator {
    public final WeekStart weekStart;
    public final int[] weeks;
    public int[] days;
    public int year;
    public int month;
    public int index;
    public int weeksInYear;
    // day of the year (0 = 1 January, may be negative) on which week 1 starts
    public int week1Start;

    public ByWeekNoGenerator(CalendarDateTime start, WeekStart weekStart, int[] weeks) {
        this.weekStart = weekStart;
        this.weeks = weeks;
        this.year = start.year;
        this.month = start.month;
        computeYear();
        computeDays();
    }

    public void computeYear() {
        int firstWeekDays = 7 - (7 + WeekStart.dayOfWeek(new CalendarDateTime(this.year, 1, 1, 0, 0, 0)).index - this.weekStart.index) % 7;
        // days before week 1 that belong to the last week of the year before
        int orphanDays = 0;
        if (firstWeekDays < 4) {
            orphanDays = firstWeekDays;
            firstWeekDays = 7;
        }
        this.week1Start = firstWeekDays - 7 + orphanDays;
        this.weeksInYear = (DateUtil.daysInYear(this.year) - orphanDays + 6) / 7;
    }

    public void computeDays() {
        int monthStart = DateUtil.dayOfYearStart(this.year, this.month, 1);
        int monthWeek = (monthStart - this.week1Start) / 7 + 1;
        int daysInMonth = DateUtil.daysInMonth(this.year, this.month);
        AppDataSync a = new AppDataSync(1);
        for (int week : this.weeks) {
            if (week < 0) {
                week += this.weeksInYear + 1;
            }
            if (week >= monthWeek - 1 && week <= monthWeek + 6) {
                for (int d = 0; d < 7; d++) {
                    int day = (week - 1) * 7 + d + this.week1Start - monthStart + 1;
                    if (day >= 1 && day <= daysInMonth) {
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
            if (this.year != dateCursor.year) {
                this.year = dateCursor.year;
                computeYear();
            }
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
