package calendar;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;

import java.text.ParseException;

/**
 * A named content line of a recurrence (RRULE, EXRULE, RDATE or EXDATE).
 */
public abstract class PropertyBase {
    public String name;

    /**
     * The name before the first ':' or ';', as in "RRULE:FREQ=DAILY" or "EXDATE;VALUE=DATE:…".
     */
    static String nameOf(String line) {
        return line.split("[:;]", 2)[0].trim();
    }

    /**
     * Reads yyyyMMdd as a CalendarDate and yyyyMMddTHHmmss, with or without a final Z, as a
     * CalendarDateTime.
     */
    static CalendarDate parseDate(String value) throws ParseException {
        value = value.trim();
        if (!value.matches("\\d{8}(T\\d{6}Z?)?")) {
            throw new ParseException(value, 0);
        }
        int year = Integer.parseInt(value.substring(0, 4));
        int month = Integer.parseInt(value.substring(4, 6));
        int day = Integer.parseInt(value.substring(6, 8));
        if (value.length() == 8) {
            return new CalendarDate(year, month, day);
        }
        return new CalendarDateTime(year, month, day, Integer.parseInt(value.substring(9, 11)), Integer.parseInt(value.substring(11, 13)), Integer.parseInt(value.substring(13, 15)));
    }
}
