package app.dateutil;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.timezone.RuleTimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.SimpleTimeZone;

/**
 * Calendar arithmetic for the repeat rules, in the proleptic Gregorian calendar.
 */
public final class DateUtil {
    public static final SimpleTimeZone defaultZone = new SimpleTimeZone(0, "Etc/GMT");
    static final int[] MONTH_START = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public static boolean isLeapYear(int year) {
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    public static int daysInYear(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    public static int daysInMonth(int year, int month) {
        return month == 2 ? (isLeapYear(year) ? 29 : 28) : (month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31;
    }

    /**
     * Days before the given date in its year, so 1 January gives 0.
     */
    public static int dayOfYearStart(int year, int month, int day) {
        return MONTH_START[month - 1] + (month > 2 && isLeapYear(year) ? 1 : 0) + day - 1;
    }

    /**
     * Days since the start of the calendar: 1 January of year 1 is day 1. Differences give the
     * days between two dates.
     */
    public static int dayNumber(int year, int month, int day) {
        int y = year - 1;
        return 365 * y + Math.floorDiv(y, 4) - Math.floorDiv(y, 100) + Math.floorDiv(y, 400) + dayOfYearStart(year, month, day) + 1;
    }

    /**
     * The local date and time in the zone as a UTC date and time; a local time skipped by a
     * daylight saving change moves forward.
     */
    public static CalendarDate toCalendarDate(CalendarDateTime local, RuleTimeZone zone) {
        if (zone == null) {
            return local;
        }
        long millis = ((dayNumber(local.year, local.month, local.day) - 719163L) * 86400L + local.hour * 3600L + local.minute * 60L + local.second) * 1000L;
        DateTime utc = new DateTime(zone.rules.convertLocalToUTC(millis, false), DateTimeZone.UTC);
        return new CalendarDateTime(utc.getYear(), utc.getMonthOfYear(), utc.getDayOfMonth(), utc.getHourOfDay(), utc.getMinuteOfHour(), utc.getSecondOfMinute());
    }
}
