package app.calendar;

/**
 * The days of the week as a repeat rule names them, Sunday first; index is 0 for Sunday to 6 for
 * Saturday.
 */
public enum WeekStart {
    SU, MO, TU, WE, TH, FR, SA;

    public final int index = ordinal();

    /**
     * The weekday of a date. Day number 1 (1 January of year 1) is a Monday, so day numbers
     * divisible by 7 fall on a Sunday.
     */
    public static WeekStart dayOfWeek(CalendarDate date) {
        return values()[Math.floorMod(app.dateutil.DateUtil.dayNumber(date.year, date.month, date.day), 7)];
    }
}
