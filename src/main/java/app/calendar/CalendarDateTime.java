package app.calendar;

/**
 * A calendar date with a time of day, in the same zone-less terms as CalendarDate.
 */
public final class CalendarDateTime extends CalendarDate {
    public final int hour;
    public final int minute;
    public final int second;

    public CalendarDateTime(int year, int month, int day, int hour, int minute, int second) {
        super(year, month, day);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Adds 5 bits of hour and 6 each of minute and second, plus 1, so a time sorts after the
     * date alone on the same day, even at midnight.
     */
    @Override
    long key() {
        return (((((((long) year << 4) + month << 5) + day << 5) + hour << 6) + minute << 6) + second) + 1;
    }
}
