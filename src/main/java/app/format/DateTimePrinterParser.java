/*
 * Pairs an optional printer and an optional parser with an optional fixed chronology and zone,
 * turning instants into text and text into instants. Both directions pick a chronology the same
 * way: the fixed one if set, else the one supplied, or w7.u_2.R() when there is none. When a zone
 * is set, K then rebases that chronology onto it. print resolves a date into millis and a
 * chronology and delegates to printTo; the with methods return copies that share the printer and
 * parser.
 */
package app.format;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import app.format.s;
import app.format.u_2;
import app.format.x_2;
import app.format.z_2;

public final class DateTimePrinterParser
{
    public final z_2 printer;
    public final x_2 parser;

    public final u7.a_2 chronology;
    public final u7.y_2 zone;

    public DateTimePrinterParser(final z_2 printer, final x_2 parser) {
        this.printer = printer;
        this.parser = parser;
        this.chronology = null;
        this.zone = null;
    }

    public DateTimePrinterParser(final z_2 printer, final x_2 parser, u7.a_2 withChrono, final u7.y_2 zone) {
        this.printer = printer;
        this.parser = parser;
        this.chronology = withChrono;
        this.zone = zone;
    }

    public final long parseDateTime( final String text )
    {
        x_2 dtParser = this.parser;

        if (dtParser == null) {
            throw new UnsupportedOperationException( "Parsing not supported" );
        }
        else {
            AtomicReference setRef = u7.e_2.a;
            u7.a_2 chronUsed = this.chronology;

            // A null stored chronology falls back to w7.u_2.R(); the reassignment below then
            // leaves it unchanged.
            if (chronUsed == null) {
                chronUsed = w7.u_2.R();
            }

            chronUsed = this.chronology != null ? this.chronology : chronUsed;
            u7.y_2 tz = this.zone;
            chronUsed = tz != null ? chronUsed.K( tz ) : chronUsed;

            s bucket = new s( chronUsed );
            // The parser fills the s bucket starting at position 0 and returns the next position,
            // or the complement of the failing position when negative.
            int newPos = dtParser.a( bucket, text, 0 );

            if (newPos >= 0) {
                // Success needs the whole text consumed; e.g. with text of length 10, a return of
                // 10 yields bucket.b(text), while 7 reports an error at index 7.
                if (newPos >= text.length()) {
                    return bucket.b( text );
                }
            }
            else {
                // Undoes the complement, so a return of -4 becomes error index 3.
                newPos = ~newPos;
            }

            throw new IllegalArgumentException( u_2.e( newPos, text.toString() ) );
        }
    }

    public final String print( v7.b_2 date )
    {
        z_2 printerLocal = this.printer;
        if (printerLocal == null) {
            throw new UnsupportedOperationException( "Printing not supported" );
        }
        else {
            // Presizes the builder with the printer's b() estimate.
            int result = printerLocal.b();
            StringBuilder sb = new StringBuilder( result );

            try {
                AtomicReference setRef = u7.e_2.a;
                long millis;
                // A null date prints the current time in the w7.u_2.R() chronology; a date whose
                // chronology is null also gets that default.
                if (date == null) {
                    millis = System.currentTimeMillis();
                }
                else {
                    millis = date.c();
                }
                u7.a_2 chron;
                if (date == null) {
                    chron = w7.u_2.R();
                }
                else {
                    chron = date.b();
                    if (chron == null) {
                        chron = w7.u_2.R();
                    }
                }
                this.printTo( sb, millis, chron );
            }
            catch (IOException ioE) {
                // unexpected, StringBuilder does not do IO
            }

            return sb.toString();
        }
    }

    public final void printTo( Appendable buf, long instant, u7.a_2 chrono ) throws IOException
    {
        z_2 printerLocal = this.printer;
        if (printerLocal == null) {
            throw new UnsupportedOperationException( "Printing not supported" );
        }
        else {
            AtomicReference setRef = u7.e_2.a;
            u7.a_2 chronActual;
            if (chrono == null) {
                chronActual = w7.u_2.R();
            }
            else {
                chronActual = chrono;
            }

            chronActual = this.chronology != null ? this.chronology : chronActual;
            u7.y_2 tz = this.zone;
            if (tz != null) {
                chronActual = chronActual.K( tz );
            }

            u7.h chronZone = chronActual.n();

            int offset;
            long localInstant;
            // The zone offset is added to the instant to get the local time the printer formats.
            offset = chronZone.i( instant );
            localInstant = instant + (long) offset;

            // Check that overflow did not occur
            if (((instant ^ localInstant) < 0) && ((instant ^ (long) offset) >= 0)) {
                // Adding two values of the same sign overflowed exactly when the sum's sign
                // differs from the instant's; e.g. an instant near Long.MAX_VALUE plus a positive
                // offset wraps negative. The instant is then printed unshifted in zone u7.h.m with
                // offset 0.
                chronZone = u7.h.m;
                localInstant = instant;
                offset = 0;
            }

            // The printer receives the local instant together with chronActual.J(), the offset and
            // the zone the offset came from.
            printerLocal.e( buf, localInstant, chronActual.J(), offset, chronZone, null );
        }
    }

    public final DateTimePrinterParser withChronology( u7.a_2 chrono )
    {
        // Compares by reference, so an equal but distinct chronology still produces a new
        // instance.
        return this.chronology == chrono ? this : new DateTimePrinterParser(this.printer, this.parser, chrono, this.zone);
    }

    public final DateTimePrinterParser withUTC()
    {
        u7.y_2 utcTZ = u7.h.m;
        // Returns this when the zone is already u7.h.m, otherwise a copy with only the zone
        // replaced.
        return this.zone == utcTZ ? this : new DateTimePrinterParser(this.printer, this.parser, this.chronology, utcTZ);
    }
}
