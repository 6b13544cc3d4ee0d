package dates;

import org.joda.time.Chronology;
import org.joda.time.MutableDateTime;

import time.Timestamp;

import java.util.Date;

/**
 * A date-time being edited: callers change millis through chronology's fields, then take the
 * result as a Timestamp.
 */
public class DateSettings {
    public long millis;
    public Chronology chronology;

    /** From a Timestamp, a Date, a Calendar or millis (a Long); null means now. */
    public DateSettings(Object instant) {
        MutableDateTime dateTime = new MutableDateTime(instant);
        millis = dateTime.getMillis();
        chronology = dateTime.getChronology();
    }

    /** Midnight on the first day of the month. */
    public DateSettings(int year, int month) {
        this(new MutableDateTime(year, month, 1, 0, 0, 0, 0));
    }

    public Timestamp toTimestamp() {
        return new Timestamp(millis, chronology);
    }

    public Timestamp toDateTime() {
        return toTimestamp();
    }

    public Timestamp build() {
        return toTimestamp();
    }

    public Date toDate() {
        return new Date(millis);
    }

    public int getYear() {
        return chronology.year().get(millis);
    }

    /** 1 to 12. */
    public int getMonth() {
        return chronology.monthOfYear().get(millis);
    }

    public int getDay() {
        return chronology.dayOfMonth().get(millis);
    }

    public int getHour() {
        return chronology.hourOfDay().get(millis);
    }

    public int getMinute() {
        return chronology.minuteOfHour().get(millis);
    }
}
