package calendar;

/**
 * A recurrence content line the rule iterators read: an RRuleProperty or an RDateProperty.
 */
public abstract class CalendarProperty extends PropertyBase {
}
