/*
 * Wraps a Joda-Time instant as an immutable value: changing methods return a new Timestamp, or
 * this same object when nothing would change. Each constructor copies the base instant and
 * calendar system into the public millis and chronology fields after super. Most changing methods
 * compute new millis through that chronology and pass them to withMillis, and many methods are
 * plain aliases sharing one behaviour.
 */
package time;

import dates.DateSettings;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadablePeriod;
import org.joda.time.base.BaseDateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An immutable date-time on Joda-Time. millis and chronology mirror the instant and calendar
 * system the base class holds, for callers that read them directly.
 */
public class Timestamp extends BaseDateTime {
    public final long millis;
    public final Chronology chronology;

    /** The current time. */
    public Timestamp() {
        super();
        // Set after super so the field equals what the base class holds; both fields are final, so
        // any new constructor must set them too.
        millis = getMillis();
        chronology = getChronology();
    }

    /** From millis (a Long), a Date, a Calendar or another instant; null means now. */
    public Timestamp(Object instant) {
        this(instant, null);
    }

    public Timestamp(Object instant, Chronology chronology) {
        super(instant, chronology);
        millis = getMillis();
        // Read back from the base class, not the parameter, so a null chronology argument still
        // leaves a non-null field.
        this.chronology = getChronology();
    }

    /** The given minute in the default zone, at second 0. */
    public Timestamp(int year, int month, int day, int hour, int minute) {
        // Months run 1 to 12 as in Joda-Time, not 0 to 11 as in Calendar: Timestamp(y, 1, 5, 0, 0)
        // is the fifth of January.
        super(year, month, day, hour, minute, 0, 0);
        millis = getMillis();
        chronology = getChronology();
    }

    public Timestamp copy() {
        return new Timestamp(this);
    }

    public Timestamp withMillis(long newMillis) {
        // Equal millis return this instance; a new one keeps this chronology, so zone and calendar
        // system carry over.
        return newMillis == millis ? this : new Timestamp(newMillis, chronology);
    }

    public Timestamp withPeriodAdded(ReadablePeriod period, int scalar) {
        // scalar multiplies the period, so a one-day period with scalar -2 moves two days earlier.
        if (period == null || scalar == 0) {
            return this;
        }
        return withMillis(chronology.add(period, millis, scalar));
    }

    public Timestamp adjust(ReadablePeriod period, int scalar) {
        return withPeriodAdded(period, scalar);
    }

    /** Adds the given number of milliseconds. */
    public Timestamp shiftBy(long delta) {
        return withMillis(millis + delta);
    }

    public Timestamp plusDays(int days) {
        return days == 0 ? this : withMillis(chronology.days().add(millis, days));
    }

    public Timestamp addDays(int days) {
        return plusDays(days);
    }

    public Timestamp offset(int days) {
        return plusDays(days);
    }

    public Timestamp minusMonths(int months) {
        // Joda month arithmetic keeps the day of month where it can and otherwise uses the month's
        // last day, so day 31 one month back from March lands on February's last day.
        return months == 0 ? this : withMillis(chronology.months().subtract(millis, months));
    }

    public Timestamp atStartOfDay() {
        // withTimeAtStartOfDay gives the first valid time of the day in the zone, which is
        // midnight unless a zone change skips it.
        return new Timestamp(toDateTime().withTimeAtStartOfDay());
    }

    public Timestamp startOfDay() {
        return atStartOfDay();
    }

    public Timestamp today() {
        return atStartOfDay();
    }

    public Timestamp withDay(int day) {
        // Joda set rejects a day outside the month with IllegalFieldValueException, for example 31
        // in a 30-day month; the time of day is kept.
        return withMillis(chronology.dayOfMonth().set(millis, day));
    }

    public Timestamp withMonth(int month) {
        return withMillis(chronology.monthOfYear().set(millis, month));
    }

    public Timestamp withHourOfDay(int hour) {
        return withMillis(chronology.hourOfDay().set(millis, hour));
    }

    public Timestamp withMinuteOfHour(int minute) {
        return withMillis(chronology.minuteOfHour().set(millis, minute));
    }

    public Timestamp withHour(int hour) {
        return withHourOfDay(hour);
    }

    public Timestamp withMinute(int minute) {
        return withMinuteOfHour(minute);
    }

    public Timestamp setHour(int hour) {
        return withHourOfDay(hour);
    }

    public Timestamp setMinute(int minute) {
        return withMinuteOfHour(minute);
    }

    public int year() {
        return getYear();
    }

    public int getMonth() {
        return getMonthOfYear();
    }

    public int month() {
        return getMonthOfYear();
    }

    public int getDay() {
        return getDayOfMonth();
    }

    public int day() {
        return getDayOfMonth();
    }

    /** The day of the week, 1 (Monday) to 7 (Sunday). */
    public int getWeekday() {
        return getDayOfWeek();
    }

    public int getHour() {
        return getHourOfDay();
    }

    public int hour() {
        return getHourOfDay();
    }

    public int getMinute() {
        return getMinuteOfHour();
    }

    public int minute() {
        return getMinuteOfHour();
    }

    public int compareWith(Timestamp other) {
        return compareTo(other);
    }

    public Date getDate() {
        return toDate();
    }

    public long toMillis() {
        return millis;
    }

    public Calendar toCalendar() {
        return toCalendar(Locale.getDefault());
    }

    public DateTimeZone zone() {
        return getZone();
    }

    /** A mutable copy to change fields on. */
    public DateSettings toDateSettings() {
        return new DateSettings(this);
    }

    public DateSettings getCurrentTime() {
        // Built from this instant, the same as toDateSettings, not from the clock.
        return new DateSettings(this);
    }
}
