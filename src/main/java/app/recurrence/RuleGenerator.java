/*
 * Groups the matches of a filtered generator into sets, one per week, month or year depending on
 * the frequency, and returns only the members picked by 1-based set positions. Each nextMatch call
 * first drains the buffered results into the cursor. When the buffer is empty, it moves the cursor
 * to the next period and collects that period's matches until one falls outside it. That outsider
 * is kept as pending to open the next set, and the selected positions are buffered. Once the
 * filtered generator runs out, done ends the sequence after the last buffer.
 */
package app.recurrence;

import app.calendar.CalendarDate;
import app.calendar.CalendarDateTime;
import app.calendar.Frequency;
import app.calendar.WeekStart;
import app.dateutil.DateCursor;
import app.dateutil.DateUtil;
import app.tasks.AppDataSync;

import java.util.ArrayList;

public final class RuleGenerator extends DateGenerator {
    
    /**
     * results holds the selected dates of the current set and resultIndex points at the next one
     * to return; null means nothing is buffered.
     */
    public ArrayList results;
    public int resultIndex;
    public final Frequency frequency;
    public final DateAdvancer advancer;
    public final DateGenerator generator;
    public final WeekStart weekStart;
    public final FilteredGenerator filteredGenerator;
    public final boolean fixedSize;
    public final int setSize;
    public final int[] setPositions;
    /**
     * Holds a date read past the end of the previous set, which becomes the first member of the
     * next set.
     */
    public CalendarDate pending = null;
    /**
     * On the first call the cursor is used where it stands instead of being moved on to a new
     * period.
     */
    public boolean first = true;
    public boolean done = false;
    
    public RuleGenerator(Frequency frequency, DateAdvancer dateAdvancer, DateGenerator dateGenerator, WeekStart weekStart, FilteredGenerator filteredGenerator, boolean z, int i, int[] iArr) {
        this.frequency = frequency;
        this.advancer = dateAdvancer;
        this.generator = dateGenerator;
        this.weekStart = weekStart;
        this.filteredGenerator = filteredGenerator;
        this.fixedSize = z;
        this.setSize = i;
        this.setPositions = iArr;
    }
    
    @Override
    public boolean nextMatch(DateCursor dateCursor) throws RecurrenceException {
        while (true) {
            ArrayList results = this.results;
            if (results != null && this.resultIndex < results.size()) {
                CalendarDate calendarDate = (CalendarDate) this.results.get(this.resultIndex++);
                dateCursor.year = calendarDate.year;
                dateCursor.month = calendarDate.month;
                dateCursor.day = calendarDate.day;
                return true;
            }
            if (this.done) {
                return false;
            }
            CalendarDate pending = this.pending;
            FilteredGenerator filteredGenerator = this.filteredGenerator;
            Frequency frequency = this.frequency;
            WeekStart weekStart = this.weekStart;
            collect:
            {
                if (pending != null) {
                    dateCursor.year = pending.year;
                    dateCursor.month = pending.month;
                    dateCursor.day = pending.day;
                    this.pending = null;
                } else {
                    skip:
                    {
                        if (!this.first) {
                            int ordinal = frequency.ordinal();
                            if (ordinal == 4) {
                                // Move to the next week start, then take the first match on or after it.
                                CalendarDate date = dateCursor.toDate();
                                DateCursor weekCursor = new DateCursor(date);
                                int day = weekCursor.day;
                                // (weekday - weekStart + 7) % 7 is how far the date is into its
                                // week, and 7 minus that, mod 7, is the gap to the next week
                                // start. A date two days in moves 5 days ahead, and a date on the
                                // week start stays put.
                                weekCursor.day = (7 - (WeekStart.dayOfWeek(date).index - weekStart.index + 7) % 7) % 7 + day;
                                CalendarDate weekStartDate = weekCursor.toDate();
                                while (filteredGenerator.nextMatch(dateCursor)) {
                                    // Both dates are packed into comparable longs the same way
                                    // RuleEntry does it, with time fields appended only when the
                                    // week start carries a time.
                                    long start = (((long) weekStartDate.year << 4) + weekStartDate.month << 5) + weekStartDate.day;
                                    long current = (((long) dateCursor.year << 4) + dateCursor.month << 5) + dateCursor.day;
                                    if (weekStartDate instanceof CalendarDateTime) {
                                        CalendarDateTime calendarDateTime = (CalendarDateTime) weekStartDate;
                                        start = (((start << 5) + calendarDateTime.hour << 6) + calendarDateTime.minute << 6) + calendarDateTime.second;
                                        current = (((current << 5) + dateCursor.hour << 6) + dateCursor.minute << 6) + dateCursor.second;
                                    }
                                    if (current - start >= 0L) {
                                        pending = dateCursor.toDate();
                                        break collect;
                                    }
                                }
                                // If the filtered generator runs out before reaching the week
                                // start, no further date is produced.
                                return false;
                            }
                            DateAdvancer advancer = this.advancer;
                            // Ordinal 6 advances once before searching, ordinal 5 searches from
                            // the cursor as it is, and any other frequency leaves the cursor where
                            // it is.
                            if (ordinal != 5) {
                                if (ordinal != 6) {
                                    break skip;
                                }
                                advancer.advance(dateCursor);
                            }
                            while (!this.generator.nextMatch(dateCursor)) {
                                advancer.advance(dateCursor);
                            }
                        } else {
                            this.first = false;
                        }
                    }
                    pending = null;
                }
            }
            // The set starts with the pending date, if any, and grows to at most setSize dates
            // when fixedSize is set, otherwise with no limit.
            ArrayList arrayList = new ArrayList<>();
            if (pending != null) {
                arrayList.add(pending);
            }
            boolean fixedSize = this.fixedSize;
            int maxSize = fixedSize ? this.setSize : Integer.MAX_VALUE;
            while (maxSize > arrayList.size()) {
                if (!filteredGenerator.nextMatch(dateCursor)) {
                    this.done = true;
                    break;
                }
                CalendarDate date2 = dateCursor.toDate();
                boolean samePeriod;
                // The first date of a set always belongs to it; each later date is compared with
                // that first date, not with the date before it.
                if (pending == null) {
                    pending = date2;
                    samePeriod = true;
                } else {
                    int ordinal = frequency.ordinal();
                    int month = date2.month;
                    int year = date2.year;
                    int pendingMonth = pending.month;
                    int pendingYear = pending.year;
                    // Ordinal 6 requires the same year, and ordinal 5 the same year and month.
                    // Ordinal 4 requires a date less than 7 days later whose place in the week,
                    // counted from weekStart, comes after the first date's. Any other frequency
                    // gives each date its own set.
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            if (ordinal != 6) {
                                samePeriod = false;
                            } else {
                                samePeriod = pendingYear == year;
                            }
                        } else {
                            samePeriod = pendingMonth == month && pendingYear == year;
                        }
                    } else {
                        samePeriod = DateUtil.dayNumber(year, month, date2.day) - DateUtil.dayNumber(pendingYear, pendingMonth, pending.day) < 7
                                && (WeekStart.dayOfWeek(date2).index + 7 - weekStart.index) % 7 > (WeekStart.dayOfWeek(pending).index + 7 - weekStart.index) % 7;
                    }
                }
                // The first date outside the set is saved in the field so that the next call
                // begins a new set with it.
                if (!samePeriod) {
                    this.pending = date2;
                    break;
                }
                arrayList.add(date2);
            }
            int[] iArr = this.setPositions;
            // Without fixedSize, negative positions count from the end of the set: with 5 dates,
            // -1 becomes 5 and -2 becomes 4.
            if (!fixedSize) {
                AppDataSync a = new AppDataSync(1);
                for (int i2 = 0; i2 < iArr.length; i2++) {
                    int i3 = iArr[i2];
                    if (i3 < 0) {
                        i3 = arrayList.size() + i3 + 1;
                    }
                    a.markIndex(i3);
                }
                iArr = a.toIntArray();
            }
            this.results = new ArrayList<>();
            // Positions are 1-based; any position outside the set, including zero, is dropped.
            for (int i4 = 0; i4 < iArr.length; i4++) {
                int i5 = iArr[i4] - 1;
                if (i5 >= 0 && i5 < arrayList.size()) {
                    this.results.add((CalendarDate) arrayList.get(i5));
                }
            }
            this.resultIndex = 0;
            // An empty selection becomes null so the loop goes on to build the next set instead of
            // returning nothing.
            if (this.results.isEmpty()) {
                this.results = null;
            }
        }
    }
}
