package app.calendar;

/**
 * A calendar date with no time zone, as the recurrence rules count it. Dates order by year, month
 * and day, and a date sorts before any CalendarDateTime on the same day.
 */
public class CalendarDate implements Comparable<CalendarDate> {
    public final int year;
    public final int month;
    public final int day;

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Same bit packing as the RuleEntry keys: 4 bits for month and 5 for day, then 17 time bits,
     * which stay empty for a date.
     */
    long key() {
        return ((((long) year << 4) + month << 5) + day) << 17;
    }

    @Override
    public final int compareTo(CalendarDate other) {
        return Long.compare(key(), other.key());
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CalendarDate && key() == ((CalendarDate) obj).key();
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(key());
    }
}
