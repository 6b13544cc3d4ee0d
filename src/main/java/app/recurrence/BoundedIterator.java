/*
 * Turns a chain of date generators into a stream of dates in one time zone, beginning at a start
 * date-time and stopping at the first date the filter rejects. The constructor places the shared
 * cursor with the advancer and a setup generator, then skips results earlier than the start. After
 * that, hasNext and next keep one date ahead in pending through prefetch and readNext. Once done
 * is set, every later call reports no more dates.
 */
package app.recurrence;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.dateutil.DateCursor;
import app.dateutil.DateFilter;
import app.dateutil.DateUtil;
import app.timezone.RuleTimeZone;

public final class BoundedIterator implements RecurrenceIterator {
    
    /**
     * readNext skips dates at or before this sentinel, so it only returns a result strictly later
     * than it.
     */
    public static final CalendarDate MIN_DATE = new CalendarDate(Integer.MIN_VALUE, 1, 1);
    public final DateFilter filter;
    public final DateGenerator generator;
    public final DateAdvancer advancer;
    public final RuleTimeZone timeZone;
    public final DateCursor cursor;
    public CalendarDate pending;
    public boolean done;
    
    public BoundedIterator(CalendarDateTime calendarDateTime, RuleTimeZone ruleTimeZone, DateFilter dateFilter, DateGenerator dateGenerator, DateAdvancer dateAdvancer, DateGenerator dateGenerator2, CalendarDateTime calendarDateTime2) {
        this.filter = dateFilter;
        this.generator = dateGenerator;
        this.advancer = dateAdvancer;
        this.timeZone = ruleTimeZone;
        this.cursor = new DateCursor(calendarDateTime);
        // When a second date-time is given, its hour, minute and second replace the start's time
        // on the cursor, so generated dates carry that clock time.
        if (calendarDateTime2 != null) {
            this.cursor.hour = calendarDateTime2.hour;
            this.cursor.minute = calendarDateTime2.minute;
            this.cursor.second = calendarDateTime2.second;
        }
        // A RecurrenceException while placing the cursor leaves the iterator empty instead of
        // failing construction.
        try {
            dateAdvancer.advance(this.cursor);
            dateGenerator2.nextMatch(this.cursor);
        } catch (RecurrenceException e) {
            this.done = true;
        }
        while (!this.done) {
            CalendarDate next = readNext();
            this.pending = next;
            if (next == null) {
                this.done = true;
                break;
            }
            // Results earlier than the start, compared in this time zone, are dropped. The first
            // one not earlier stays as pending unless the filter rejects it, and a rejection ends
            // the sequence.
            if (next.compareTo(DateUtil.toCalendarDate(calendarDateTime, this.timeZone)) < 0) {
                continue;
            }
            if (!this.filter.accepts(this.pending)) {
                this.done = true;
                this.pending = null;
            }
            break;
        }
    }

    /**
     * The filter is a stop condition, not a skip: a rejected date sets done rather than moving on
     * to the next date.
     */
    public void prefetch() {
        if (this.pending == null && !this.done) {
            CalendarDate readNext = readNext();
            if (readNext != null && this.filter.accepts(readNext)) {
                this.pending = readNext;
                this.advancer.counter = 100;
            } else {
                this.done = true;
            }
        }
    }

    public CalendarDate readNext() {
        DateCursor dateCursor = this.cursor;
        while (true) {
            try {
                if (!this.generator.nextMatch(dateCursor)) {
                    return null;
                }
                CalendarDate toDate = DateUtil.toCalendarDate(dateCursor.toDateTime(), this.timeZone);
                if (toDate.compareTo(MIN_DATE) > 0) {
                    return toDate;
                }
            } catch (RecurrenceException e) {
                return null;
            }
        }
    }

    @Override
    public boolean hasNext() {
        if (this.pending == null) {
            prefetch();
        }
        return this.pending != null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * When the iterator is exhausted, next returns null instead of throwing
     * NoSuchElementException.
     */
    @Override
    public CalendarDate next() {
        if (this.pending == null) {
            prefetch();
        }
        CalendarDate calendarDate = this.pending;
        this.pending = null;
        return calendarDate;
    }
}
