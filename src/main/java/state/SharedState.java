package state;

/**
 * Process-wide values that RTMApplication clears when the app is reset.
 */
public final class SharedState {
    public static Object lastResult;
    public static Object lastQuery;
    public static Object lastFilter;
    public static Object lastSelection;
    public static Object lastContext;
    public static Object owner;
    public static Object session;
}
