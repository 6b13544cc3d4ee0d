package app.calendar;

/**
 * Told when a day outside the picker's range is tapped.
 */
public interface InvalidDateListener {
}
