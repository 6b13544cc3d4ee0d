/*
 * Describes one day cell in a month grid. It holds the date, its day number and the display flags,
 * all fixed when it is built. Only `selected` and `cellView` change later: selection can change
 * without a new descriptor, and the adapter sets `cellView` each time it binds the descriptor.
 */
package app.calendar;

import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarCellView;

import java.util.Date;

public final class DayCellDescriptor {
    public final boolean currentMonth;
    public final int dayNumber;
    public final Date date;
    public final boolean selectable;
    public boolean selected;
    public final boolean today;
    /**
     * Null until the descriptor is first bound. After that it points to the cell that most
     * recently showed it.
     */
    public RTMCalendarCellView cellView;

    public DayCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected, boolean today, int dayNumber) {
        this.date = date;
        this.currentMonth = currentMonth;
        this.selectable = selectable;
        this.selected = selected;
        this.today = today;
        this.dayNumber = dayNumber;
    }

    @Override
    public final String toString() {
        return "RTMMonthCellDescriptor{date=" + this.date + ", value=" + this.dayNumber + ", isCurrentMonth=" + this.currentMonth + ", isSelected=" + this.selected + ", isToday=" + this.today + ", isSelectable=" + this.selectable + '}';
    }
}
