/*
 * Combines two generators into one that stops only on dates the filter accepts. primary supplies
 * matches within the current period. When it runs dry, secondary is asked for the next period, and
 * the advancer moves the cursor each time secondary finds nothing.
 */
package app.recurrence;

import app.dateutil.DateCursor;
import app.dateutil.DateFilter;

public final class FilteredGenerator extends DateGenerator {
    
    public final DateGenerator primary;
    public final DateGenerator secondary;
    public final DateAdvancer advancer;
    public final DateFilter filter;
    
    public FilteredGenerator(DateGenerator dateGenerator, DateGenerator dateGenerator2, DateAdvancer dateAdvancer, DateFilter dateFilter) {
        this.primary = dateGenerator;
        this.secondary = dateGenerator2;
        this.advancer = dateAdvancer;
        this.filter = dateFilter;
    }
    
    @Override
    public boolean nextMatch(DateCursor dateCursor) throws RecurrenceException {
        // There is no false return: the loop ends only on an accepted date or on a
        // RecurrenceException from a call it makes.
        while (true) {
            if (!this.primary.nextMatch(dateCursor)) {
                while (!this.secondary.nextMatch(dateCursor)) {
                    this.advancer.advance(dateCursor);
                }
                continue;
            }
            if (this.filter.accepts(dateCursor.toDate())) {
                return true;
            }
        }
    }
}
