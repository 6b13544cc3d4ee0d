/*
 * Holds one shared RecurrenceParser instance, created once when the class initialises.
 */
package app.datetime;

public abstract class OrdinalHolder {

    public static final RecurrenceParser INSTANCE = new RecurrenceParser();
}
