/*
 * Assembles the include and exclude iterators for one recurrence series. Each call to iterator
 * builds fresh lists: the start date first, then one iterator per property in array order. RRULE
 * and RDATE properties go to the include list, EXRULE and EXDATE to the exclude list, and both
 * lists are handed to RecurrenceSet.
 */
package app.recurrence;

import java.util.ArrayList;

import app.timezone.RuleTimeZone;
import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import calendar.CalendarProperty;
import calendar.PropertyBase;
import calendar.RDateProperty;
import calendar.RRuleProperty;
import app.dateutil.DateUtil;

public final class RecurrenceIterable implements Iterable {
    public final CalendarDateTime start;
    public final RuleTimeZone zone;
    public final CalendarProperty[] properties;

    public RecurrenceIterable(CalendarDateTime calendarDateTime, RuleTimeZone ruleTimeZone, CalendarProperty[] calendarPropertyArr) {
        super();
        this.start = calendarDateTime;
        this.zone = ruleTimeZone;
        this.properties = calendarPropertyArr;
    }

    @Override
    public final RecurrenceSet iterator() {
        ArrayList rules = new ArrayList();
        ArrayList exrules = new ArrayList();
        CalendarDateTime start = this.start;
        RuleTimeZone zone = this.zone;

        // the start date is always the first occurrence
        CalendarDate startDate = DateUtil.toCalendarDate(start, zone);
        // The start is turned into a date in the zone by DateUtil and wrapped as a one-element
        // ArrayIterator, the same type that RDATE properties produce.
        rules.add(new ArrayIterator(new CalendarDate[]{startDate}));

        for (CalendarProperty property : this.properties) {
        	// Every property must be a PropertyBase or this cast throws ClassCastException; names
        	// are compared ignoring case, and any other name is skipped without error.
        	String name = ((PropertyBase) property).name;
            if ("rrule".equalsIgnoreCase(name)) {
                // Rule iterators get the same start and zone used for the start date above, so
                // every iterator in the set shares one origin.
                rules.add(RecurrenceFactory.createRuleIterator((RRuleProperty) property, start, zone));
            } else if ("rdate".equalsIgnoreCase(name)) {
                rules.add(RecurrenceFactory.createDateSet((RDateProperty) property));
            } else if ("exrule".equalsIgnoreCase(name)) {
                exrules.add(RecurrenceFactory.createRuleIterator((RRuleProperty) property, start, zone));
            } else if ("exdate".equalsIgnoreCase(name)) {
                exrules.add(RecurrenceFactory.createDateSet((RDateProperty) property));
            }
        }

        return new RecurrenceSet(rules, exrules);
    }
}
