/*
 * Yields the days of the current month that fall on a list of requested days of the year, writing
 * each one into the cursor's day field. The list is rebuilt whenever the cursor moves to another
 * year or month. nextMatch returns false once that month's list is used up, which leaves it to the
 * caller to advance the cursor.
 */
package app.recurrence;

import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;
import app.dateutil.DateUtil;
import app.tasks.AppDataSync;

public final class ByYearDayGenerator extends DateGenerator {
    
    public int[] days;
    public final int[] yearDays;
    public int year;
    public int month;
    public int index;
    
    public ByYearDayGenerator(CalendarDateTime calendarDateTime, int[] iArr) {
        this.yearDays = iArr;
        this.year = calendarDateTime.year;
        this.month = calendarDateTime.month;
        this.index = 0;
        computeDays();
    }
    
    // Maps the requested days of the year onto the days of the current month.
    public void computeDays() {
        int dayOfYearStart = DateUtil.dayOfYearStart(this.year, this.month, 1);
        int daysInMonth = DateUtil.daysInMonth(this.year, this.month);
        int daysInYear = DateUtil.daysInYear(this.year);
        AppDataSync a = new AppDataSync(1);
        for (int i = 0; i < this.yearDays.length; i++) {
            int i2 = this.yearDays[i];
            if (i2 < 0) {
                // A negative value counts back from the end of the year: -1 in a 365-day year
                // becomes 365.
                i2 += (daysInYear + 1);
            }
            i2 -= dayOfYearStart;
            // After the month's offset is subtracted, only values from 1 to the month's length are
            // kept, collected through markIndex and read back with toIntArray.
            if (i2 >= 1 && i2 <= daysInMonth) {
                a.markIndex(i2);
            }
        }
        this.days = a.toIntArray();
    }
    
    @Override
    public String toString() {
        return "byYearDayGenerator";
    }
    
    @Override
    public boolean nextMatch(DateCursor dateCursor) {
        if (!(this.year == dateCursor.year && this.month == dateCursor.month)) {
            this.year = dateCursor.year;
            this.month = dateCursor.month;
            computeDays();
            this.index = 0;
        }
        if (this.index >= this.days.length) {
            return false;
        }
        int[] iArr = this.days;
        int i = this.index;
        this.index = i + 1;
        dateCursor.day = iArr[i];
        return true;
    }
}
