package app.timezone;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A {@link TimeZone} implementation that is backed by a {@link DateTimeZone} instance.
 */
public final class RuleTimeZone extends TimeZone
{
    public final DateTimeZone rules;

    public RuleTimeZone( DateTimeZone rules )
    {
        this.rules = rules;
        setID( rules.getID() );
    }

    @Override
    public final boolean equals( Object obj )
    {
        // Equality needs both the same ID and the same rules, while hashCode uses only the ID,
        // which stays consistent with this.
        return (obj instanceof TimeZone) && getID().equals( ((TimeZone) obj).getID() ) && hasSameRules( (TimeZone) obj );
    }

    @Override
    public final int getOffset( long ms )
    {
        return rules.getOffset( ms );
    }

    @Override
    public final int getRawOffset()
    {
        return rules.getStandardOffset( 0 );
    }

    @Override
    public final int hashCode()
    {
        return getID().hashCode();
    }

    @Override
    public final boolean useDaylightTime()
    {
        long fixedTransition = TimeZoneDefaults.referenceInstant;
        // Reports daylight time only when a transition follows the reference instant. An unchanged result
        // means false.
        return fixedTransition != rules.nextTransition( fixedTransition );
    }

    @Override
    public final boolean inDaylightTime( Date date )
    {
        long ms = date.getTime();
        // True when the standard offset and the offset differ at this instant.
        return rules.getStandardOffset( ms ) != rules.getOffset( ms );
    }

    @Override
    public final String toString()
    {
        return rules.getID();
    }

    @Override
    public final void setRawOffset( int offsetMillis )
    {
        // Offsets come only from the rules, so they cannot be changed here.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getOffset( int era, int year, int month, int day, int day_of_week, int millis )
    {
        // Splits the millis of the day into fields, e.g. 3,723,004 ms gives 1 h, 2 min, 3 s, 4 ms.
        int hOfDay = millis / (60 * 60 * 1000);
        int remMillis = millis % (60 * 60 * 1000);
        int mOfHour = remMillis / (60 * 1000);
        remMillis = remMillis % (60 * 1000);
        int sOfMin = remMillis / 1000;
        int milliOfSec = remMillis % 1000;

        long instant;
        // Era years become signed years: 1 BC becomes 0 and 2 BC becomes -1.
        if (era == GregorianCalendar.BC) {
            year = 1 - year;
        }

        try {
            // Calendar months are 0-based here, but DateTime takes them 1-based.
            instant = new DateTime( year, month + 1, day, hOfDay, mOfHour, sOfMin, milliOfSec, rules ).getMillis();
        }
        catch (IllegalArgumentException e) {
            // If this local time is rejected, retry one hour later on the same day.
            if (hOfDay < 23) {
                instant = new DateTime( year, month + 1, day, hOfDay + 1, mOfHour, sOfMin, milliOfSec, rules ).getMillis();
            }
            else {
                // At hour 23, a one-hour shift crosses midnight. A UTC calendar rolls the date,
                // e.g. Dec 31 23:xx becomes Jan 1 00:xx of the next year.
                Calendar cal = new GregorianCalendar();
                cal.clear();
                cal.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                cal.set( year, month, day, hOfDay, mOfHour, sOfMin );
                cal.add( Calendar.HOUR_OF_DAY, 1 );

                int y = cal.get( Calendar.YEAR );
                int mon = cal.get( Calendar.MONTH ) + 1;
                int d = cal.get( Calendar.DAY_OF_MONTH );
                int h = cal.get( Calendar.HOUR_OF_DAY );

                instant = new DateTime( y, mon, d, h, mOfHour, sOfMin, milliOfSec, rules ).getMillis();
            }
        }

        // A fixed zone at the standard offset there, UTC for a zero offset. The offset must be
        // under one day either way, i.e. within ±86,399,999 ms.
        DateTimeZone offsetTZ = DateTimeZone.forOffsetMillis( rules.getStandardOffset( instant ) );

        // Rebuilds the instant from the original fields at that fixed offset, then asks the rules
        // for the offset there.
        instant = new DateTime( year, month + 1, day, hOfDay, mOfHour, sOfMin, milliOfSec, offsetTZ ).getMillis();
        return rules.getOffset( instant );
    }
}
