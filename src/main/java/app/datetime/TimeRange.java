package app.datetime;

/**
 * Mutable pair of times; nothing enforces start <= end.
 */
public final class TimeRange {

    public long start; // Start time
    public long end; // End time
}
