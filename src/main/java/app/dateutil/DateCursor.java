package app.dateutil;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;

import org.joda.time.LocalDateTime;

/**
 * Date and time fields the repeat-rule generators set one at a time; out-of-range values roll
 * over when a date is read back, so day 32 of January is 1 February.
 */
public final class DateCursor {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public DateCursor(CalendarDate date) {
        this.year = date.year;
        this.month = date.month;
        this.day = date.day;
        if (date instanceof CalendarDateTime) {
            this.hour = ((CalendarDateTime) date).hour;
            this.minute = ((CalendarDateTime) date).minute;
            this.second = ((CalendarDateTime) date).second;
        }
    }

    LocalDateTime normalized() {
        return new LocalDateTime(year, 1, 1, 0, 0).plusMonths(month - 1).plusDays(day - 1).plusHours(hour).plusMinutes(minute).plusSeconds(second);
    }

    public CalendarDate toDate() {
        LocalDateTime t = normalized();
        return new CalendarDate(t.getYear(), t.getMonthOfYear(), t.getDayOfMonth());
    }

    public CalendarDateTime toDateTime() {
        LocalDateTime t = normalized();
        return new CalendarDateTime(t.getYear(), t.getMonthOfYear(), t.getDayOfMonth(), t.getHourOfDay(), t.getMinuteOfHour(), t.getSecondOfMinute());
    }
}
