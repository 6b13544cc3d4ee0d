package app.recurrence;

/**
 * Ends a repeat rule that no longer yields dates, such as the 30th of February every year.
 */
public final class RecurrenceException extends Exception {
}
