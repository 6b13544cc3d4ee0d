package app.recurrence;

import app.calendar.CalendarDate;
import app.dateutil.DateFilter;
import app.dateutil.DateUtil;

/**
 * Kind 0 accepts dates up to and including a last date (UNTIL); kind 1 accepts the listed days of
 * the month, negative days counting back from the month's end (BYMONTHDAY).
 */
public final class ValueFilter implements DateFilter {
    public final int kind;
    public final Object value;

    public ValueFilter(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public boolean accepts(CalendarDate date) {
        if (this.kind == 0) {
            return date.compareTo((CalendarDate) this.value) <= 0;
        }
        int daysInMonth = DateUtil.daysInMonth(date.year, date.month);
        for (int day : (int[]) this.value) {
            if ((day < 0 ? day + daysInMonth + 1 : day) == date.day) {
                return true;
            }
        }
        return false;
    }
}
