/*
 * Mutable recurrence settings; only the text is fixed at construction, other fields start at Java
 * defaults (zero, null, false).
 */
package app.datetime;

public final class RecurrenceBuilder {
    public final String text;
    public String label;
    public int interval;
    public int weekOfMonth;
    public int timespecIndex;
    public int monthOfYear;
    public int count;
    public int maxOccurrences;
    public boolean hasEnd;

    public RecurrenceBuilder(String name) {
        this.text = name;
    }
}
