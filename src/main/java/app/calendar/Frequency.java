package app.calendar;

/**
 * The FREQ values of a repeat rule, finest first; the rule iterator relies on DAILY to YEARLY
 * having the ordinals 3 to 6.
 */
public enum Frequency {
    SECONDLY, MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY
}
