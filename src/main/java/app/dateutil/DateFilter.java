package app.dateutil;

import app.calendar.CalendarDate;

/**
 * A test on the dates a repeat rule generates.
 */
public interface DateFilter {
    boolean accepts(CalendarDate date);
}
