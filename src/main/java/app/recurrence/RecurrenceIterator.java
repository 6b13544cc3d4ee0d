/*
 * Iterator whose next method is narrowed to return CalendarDate values.
 */
package app.recurrence;

import app.calendar.CalendarDate;

import java.util.Iterator;

public interface RecurrenceIterator extends Iterator {
    
    CalendarDate next();
}
