package app.timezone;

/**
 * Fixed values for the zone adapters.
 */
public final class TimeZoneDefaults {
    /**
     * 2000-01-01T00:00Z: a zone whose rules change after this instant counts as using daylight time.
     */
    public static final long referenceInstant = 946684800000L;
}
