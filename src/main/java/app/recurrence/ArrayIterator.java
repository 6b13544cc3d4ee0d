/*
 * Iterates over a fixed array of dates in order, working on its own copy so later changes to the
 * caller's array do not show through; position counts the dates already returned.
 */
package app.recurrence;

import app.calendar.CalendarDate;

public final class ArrayIterator implements RecurrenceIterator {
    
    public final CalendarDate[] dates;
    public int position;
    
    public ArrayIterator(CalendarDate[] calendarDateArr) {
        this.dates = (CalendarDate[]) calendarDateArr.clone();
    }
    
    @Override
    public boolean hasNext() {
        return this.position < this.dates.length;
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public CalendarDate next() {
        // No bounds check is made here, so calling next after hasNext returns false throws
        // ArrayIndexOutOfBoundsException.
        CalendarDate[] calendarDateArr = this.dates;
        int i = this.position;
        this.position = i + 1;
        return calendarDateArr[i];
    }
}
