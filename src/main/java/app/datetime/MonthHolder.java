/*
 * Holds one shared DateTimeTokens instance, created once when the class initialises.
 */
package app.datetime;

public abstract class MonthHolder {

    public static final DateTimeTokens INSTANCE = new DateTimeTokens();
}
