package app.calendar;

/**
 * One month of the date picker; headline is its title, such as "March 2026".
 */
public final class CalendarMonth {
    public final String headline;

    public CalendarMonth(String headline) {
        this.headline = headline;
    }
}
