/*
 * Parses one recurrence rule line into public fields that the rule iterators read. The constructor
 * takes the text after the first ':', splits it into ';' parts and sets one field for each
 * KEY=VALUE pair it recognises. Keys and values are uppercased first, so "freq=daily" also parses.
 * A bad number or name, or a missing FREQ, raises a ParseException carrying the whole line, while
 * a bad UNTIL date raises parseDate's own ParseException.
 */
package calendar;

import app.calendar.CalendarDate;
import app.calendar.Frequency;
import app.calendar.WeekStart;
import app.calendar.WeekdayNum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An RRULE or EXRULE line, such as "RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE". Parts left out keep
 * 0, null or an empty list; unknown parts are ignored.
 */
public final class RRuleProperty extends CalendarProperty {
    /**
     * Group 1 is an optional sign and digits, and group 2 is the two-letter day: "-1FR" gives "-1"
     * and "FR", and "MO" gives "" and "MO".
     */
    static final Pattern weekdayPattern = Pattern.compile("([+-]?\\d*)(SU|MO|TU|WE|TH|FR|SA)");

    public Frequency frequency;
    public WeekStart weekStart;
    public CalendarDate until;
    public int count;
    public int interval;
    /**
     * Holds WeekdayNum entries. Unlike the other fields, a repeated BYDAY part adds to this list
     * instead of replacing it.
     */
    public ArrayList byDay = new ArrayList();
    public int[] byMonth = new int[0];
    public int[] byMonthDay = new int[0];
    public int[] byWeekNo = new int[0];
    public int[] byYearDay = new int[0];
    public int[] bySetPos = new int[0];
    public int[] byHour = new int[0];
    public int[] byMinute = new int[0];
    public int[] bySecond = new int[0];

    public RRuleProperty(String line) throws ParseException {
        this.name = nameOf(line);
        try {
            // With no ':' the indexOf is -1, so the whole line is split, and a leading name part
            // with no '=' is skipped below.
            for (String part : line.substring(line.indexOf(':') + 1).split(";")) {
                int equals = part.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = part.substring(0, equals).trim().toUpperCase();
                String value = part.substring(equals + 1).trim().toUpperCase();
                if (key.equals("FREQ")) {
                    this.frequency = Frequency.valueOf(value);
                } else if (key.equals("WKST")) {
                    this.weekStart = WeekStart.valueOf(value);
                } else if (key.equals("UNTIL")) {
                    // A malformed UNTIL throws parseDate's ParseException directly, not through
                    // the catch below.
                    this.until = parseDate(value);
                } else if (key.equals("COUNT")) {
                    this.count = Integer.parseInt(value);
                } else if (key.equals("INTERVAL")) {
                    this.interval = Integer.parseInt(value);
                } else if (key.equals("BYDAY")) {
                    for (String day : value.split(",")) {
                        Matcher matcher = weekdayPattern.matcher(day.trim());
                        if (!matcher.matches()) {
                            throw new ParseException(line, 0);
                        }
                        // Removing "+" can leave an empty string, which is read as 0: "+MO" gives
                        // 0, "+2MO" gives 2 and "-1FR" gives -1. "-MO" leaves "-", which parseInt
                        // rejects, so it ends in the ParseException below.
                        String num = matcher.group(1).replace("+", "");
                        this.byDay.add(new WeekdayNum(num.length() == 0 ? 0 : Integer.parseInt(num), WeekStart.valueOf(matcher.group(2))));
                    }
                } else if (key.equals("BYMONTH")) {
                    this.byMonth = parseList(value);
                } else if (key.equals("BYMONTHDAY")) {
                    this.byMonthDay = parseList(value);
                } else if (key.equals("BYWEEKNO")) {
                    this.byWeekNo = parseList(value);
                } else if (key.equals("BYYEARDAY")) {
                    this.byYearDay = parseList(value);
                } else if (key.equals("BYSETPOS")) {
                    this.bySetPos = parseList(value);
                } else if (key.equals("BYHOUR")) {
                    this.byHour = parseList(value);
                } else if (key.equals("BYMINUTE")) {
                    this.byMinute = parseList(value);
                } else if (key.equals("BYSECOND")) {
                    this.bySecond = parseList(value);
                }
            }
        } catch (IllegalArgumentException e) {
            // a number or name that does not parse
            throw new ParseException(line, 0);
        }
        // Checked after the loop, so FREQ may come at any position among the parts.
        if (this.frequency == null) {
            throw new ParseException(line, 0);
        }
    }

    /**
     * Reads a comma list such as "1,+15,-1" as {1, 15, -1}. An empty item, as in "1,,2", makes
     * parseInt throw NumberFormatException, which the constructor turns into a ParseException.
     */
    static int[] parseList(String value) {
        String[] items = value.split(",");
        int[] list = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            list[i] = Integer.parseInt(items[i].trim().replace("+", ""));
        }
        return list;
    }
}
