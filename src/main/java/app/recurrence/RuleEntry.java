/*
 * Wraps a date iterator marked as inclusion or exclusion and caches its current date together with
 * a numeric key; COMPARATOR orders entries by that key.
 */
package app.recurrence;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;

public final class RuleEntry {
    
    public static final SortComparator COMPARATOR = new SortComparator(0);
    public final boolean inclusion;
    public final RecurrenceIterator iterator;
    public long key;
    public CalendarDate current;
    
    public RuleEntry(boolean z, RecurrenceIterator recurrenceIterator) {
        this.inclusion = z;
        this.iterator = recurrenceIterator;
    }
    
    public boolean advance() {
        if (!this.iterator.hasNext()) {
            return false;
        }
        this.current = this.iterator.next();
        // The date is packed as (year*16 + month)*32 + day, so for month 3 and day 5 the key is
        // (16*year + 3)*32 + 5.
        this.key = (((long) this.current.year << 4) + this.current.month << 5) + this.current.day;
        if (this.current instanceof CalendarDateTime) {
            // A date-time appends 17 bits of hour, minute and second, plus one. A plain date is
            // shifted by 17 bits with nothing added, so it sorts before any time on the same day.
            this.key = (((this.key << 5) + ((long) ((CalendarDateTime) this.current).hour) << 6) + ((long) ((CalendarDateTime) this.current).minute) << 6) + ((long) ((CalendarDateTime) this.current).second) + 1;
        } else {
            this.key = this.key << 17;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "[" + this.current.toString() + (this.inclusion ? ", inclusion]" : ", exclusion]");
    }
}
