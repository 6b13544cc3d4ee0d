package app.qualedex;

/**
 * One RingLog line: when, from which tag, at which android.util.Log level, and what.
 */
public final class LogEntry {

    public final Object tag;
    public final int level;
    public final Object message;
    public final long time;

    public LogEntry(String tag, int level, String message, long time) {
        this.tag = tag;
        this.level = level;
        this.message = message;
        this.time = time;
    }
}
