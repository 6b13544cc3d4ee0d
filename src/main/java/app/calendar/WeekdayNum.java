package app.calendar;

/**
 * One BYDAY entry: a weekday with an optional count, e.g. 2TU (second Tuesday) or -1FR (last
 * Friday); num is 0 for every such weekday.
 */
public final class WeekdayNum {
    public final int num;
    public final WeekStart wday;

    public WeekdayNum(int num, WeekStart wday) {
        this.num = num;
        this.wday = wday;
    }
}
