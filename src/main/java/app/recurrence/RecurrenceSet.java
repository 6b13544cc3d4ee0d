/*
 * Keeps one RuleEntry per live iterator in a priority queue ordered by RuleEntry.COMPARATOR. fill
 * removes every entry whose key equals the smallest key and reattaches each one with its next
 * date. hasNext and next both call fill, so pending holds at most one date between calls, and next
 * returns null once nothing is left.
 */
package app.recurrence;

import app.calendar.CalendarDate;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * Merges the dates of inclusion iterators in order, dropping those an exclusion iterator also
 * yields and returning a date several inclusions share only once.
 */
public final class RecurrenceSet implements RecurrenceIterator {
    public final PriorityQueue queue = new PriorityQueue(11, RuleEntry.COMPARATOR);
    public int inclusionsLeft;
    public CalendarDate pending;

    public RecurrenceSet(ArrayList inclusions, ArrayList exclusions) {
        for (Object iterator : inclusions) {
            RuleEntry entry = new RuleEntry(true, (RecurrenceIterator) iterator);
            // An entry whose first advance fails is never queued. Only inclusions are counted in
            // inclusionsLeft.
            if (entry.advance()) {
                this.queue.add(entry);
                this.inclusionsLeft++;
            }
        }
        for (Object iterator : exclusions) {
            RuleEntry entry = new RuleEntry(false, (RecurrenceIterator) iterator);
            if (entry.advance()) {
                this.queue.add(entry);
            }
        }
    }

    // Puts the entry back with its next date; once no inclusion is left, exclusions are dropped.
    void reattach(RuleEntry entry) {
        if (entry.advance()) {
            this.queue.add(entry);
        } else if (entry.inclusion && --this.inclusionsLeft == 0) {
            // Clearing also drops the remaining exclusion entries, so the queue empties and
            // hasNext turns false.
            this.queue.clear();
        }
    }

    void fill() {
        while (this.pending == null && !this.queue.isEmpty()) {
            long key = ((RuleEntry) this.queue.peek()).key;
            CalendarDate date = null;
            boolean excluded = false;
            while (!this.queue.isEmpty() && ((RuleEntry) this.queue.peek()).key == key) {
                RuleEntry entry = (RuleEntry) this.queue.poll();
                if (entry.inclusion) {
                    date = entry.current;
                } else {
                    excluded = true;
                }
                reattach(entry);
            }
            // If any exclusion shares this key, the date is dropped and the outer loop tries the
            // next smallest key.
            if (!excluded) {
                this.pending = date;
            }
        }
    }

    @Override
    public boolean hasNext() {
        fill();
        return this.pending != null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CalendarDate next() {
        fill();
        CalendarDate date = this.pending;
        this.pending = null;
        return date;
    }
}
