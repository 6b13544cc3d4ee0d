package app.recurrence;

import app.dateutil.DateCursor;

/**
 * Sets the next value of one date field on the cursor, returning false when the enclosing period
 * (month or year) has none left.
 */
public abstract class DateGenerator {
    public abstract boolean nextMatch(DateCursor dateCursor) throws RecurrenceException;
}
