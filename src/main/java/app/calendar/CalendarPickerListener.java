package app.calendar;

/**
 * Receives the day cells tapped in a month of the date picker (see RTMCalendarRowView.onClick).
 */
public interface CalendarPickerListener {
}
