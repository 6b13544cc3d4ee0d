/*
 * Holds a zero constant; class loading constructs a LocationFetchThread with 1.
 */
package app.config;

public abstract class Defaults
{
    public static final int   NONE          = 0x0000;

    static {
        new app.location.LocationFetchThread( 1 );
    }
}
