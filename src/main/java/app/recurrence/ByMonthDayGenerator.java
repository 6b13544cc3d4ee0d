/*
 * Turns BYMONTHDAY values into the actual days of the cursor's current month and gives them out
 * one per nextMatch call. The day list is rebuilt whenever the cursor reaches a different year or
 * month, and the index restarts at 0. Once the month's list is used up, nextMatch returns false
 * and the caller moves on.
 */
package app.recurrence;

import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;
import app.dateutil.DateUtil;
import app.tasks.AppDataSync;

/**
 * Yields the listed days of each month; negative days count back from the month's end, and days
 * the month lacks are skipped.
 */
public final class ByMonthDayGenerator extends DateGenerator {
    public final int[] monthDays;
    public int[] days;
    public int year;
    public int month;
    public int index;

    public ByMonthDayGenerator(CalendarDateTime start, int[] monthDays) {
        this.monthDays = monthDays;
        this.year = start.year;
        this.month = start.month;
        computeDays();
    }

    public void computeDays() {
        int daysInMonth = DateUtil.daysInMonth(this.year, this.month);
        AppDataSync a = new AppDataSync(1);
        for (int day : this.monthDays) {
            if (day < 0) {
                // Negative days count from the month's end. In a 30-day month, -1 becomes 30 and
                // -30 becomes 1, while -31 becomes 0 and is dropped by the range check below.
                day += daysInMonth + 1;
            }
            if (day >= 1 && day <= daysInMonth) {
                a.markIndex(day);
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
