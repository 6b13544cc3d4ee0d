package time;

import org.joda.time.DurationFieldType;
import org.joda.time.PeriodType;
import org.joda.time.ReadableInstant;
import org.joda.time.base.BasePeriod;

/** An immutable period of years, months, days, hours, minutes and seconds, on Joda-Time. */
public class Duration extends BasePeriod {
    /** Zero. */
    public Duration() {
        super(0L);
    }

    /** Split from a length in milliseconds into hours, minutes, seconds and millis. */
    public Duration(long millis) {
        super(millis);
    }

    /** A copy of another period. */
    public Duration(Object period) {
        super(period, null, null);
    }

    /** The fields between two instants. */
    public Duration(ReadableInstant start, ReadableInstant end) {
        super(start, end, null);
    }

    public Duration(int years, int months, int days, int hours, int minutes, int seconds) {
        super(years, months, 0, days, hours, minutes, seconds, 0, PeriodType.standard());
    }

    public int getYears() {
        return get(DurationFieldType.years());
    }

    public int getMonths() {
        return get(DurationFieldType.months());
    }

    public int getWeeks() {
        return get(DurationFieldType.weeks());
    }

    public int getDays() {
        return get(DurationFieldType.days());
    }

    public int getHours() {
        return get(DurationFieldType.hours());
    }

    public int getMinutes() {
        return get(DurationFieldType.minutes());
    }

    public int getSeconds() {
        return get(DurationFieldType.seconds());
    }
}
