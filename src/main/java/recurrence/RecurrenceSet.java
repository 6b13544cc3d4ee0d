/*
 * Each next call pulls one date from the client iterator and turns it into a Timestamp in UTC.
 */
package recurrence;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.recurrence.RecurrenceIterator;

import org.joda.time.DateTimeZone;

import time.Timestamp;

/**
 * Hands out the dates of a recurrence iterator (client) as UTC timestamps.
 */
public final class RecurrenceSet {
    public final RecurrenceIterator client;

    public RecurrenceSet(RecurrenceIterator client) {
        this.client = client;
    }

    public Object next() {
        CalendarDate date = this.client.next();
        // A plain date with no time part becomes midnight, 00:00:00, of that day.
        CalendarDateTime time = date instanceof CalendarDateTime ? (CalendarDateTime) date : new CalendarDateTime(date.year, date.month, date.day, 0, 0, 0);
        // The fields are taken as UTC wall time, not converted from a local zone.
        return new Timestamp(new org.joda.time.DateTime(time.year, time.month, time.day, time.hour, time.minute, time.second, DateTimeZone.UTC));
    }
}
