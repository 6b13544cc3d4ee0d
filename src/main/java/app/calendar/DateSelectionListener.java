package app.calendar;

/**
 * Told when a day is picked in the date picker; RTMCalendarRowView passes the day to the due date
 * screen.
 */
public interface DateSelectionListener {
}
