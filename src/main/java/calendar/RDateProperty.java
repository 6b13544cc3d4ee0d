package calendar;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.dateutil.DateUtil;
import app.timezone.RuleTimeZone;

import java.text.ParseException;

/**
 * An RDATE or EXDATE line: its comma-separated dates, with date-times in UTC (those without a Z
 * are read in the given zone).
 */
public final class RDateProperty extends CalendarProperty {
    public final CalendarDate[] dates;

    public RDateProperty(String line, RuleTimeZone ruleTimeZone) throws ParseException {
        this.name = nameOf(line);
        String[] values = line.substring(line.indexOf(':') + 1).split(",");
        this.dates = new CalendarDate[values.length];
        for (int i = 0; i < values.length; i++) {
            CalendarDate date = parseDate(values[i]);
            if (date instanceof CalendarDateTime && !values[i].trim().endsWith("Z")) {
                date = DateUtil.toCalendarDate((CalendarDateTime) date, ruleTimeZone);
            }
            this.dates[i] = date;
        }
    }
}
