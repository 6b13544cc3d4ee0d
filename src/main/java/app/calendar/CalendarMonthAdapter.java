/*
 * Displays each month of a calendar picker as a grid of day cells, filled from the picker's shared
 * state. The months come from `pickerView.items`, and the weeks for the same position come from
 * `pickerView.weeksByMonth`. A recycled month view is rebound as it is. A new view first gets its
 * weekday header, which uses the picker's shared `Calendar` for a moment and then puts it back.
 * Binding links each `DayCellDescriptor` to the cell that now shows it. Through `tag` and
 * `cellView`, code holding either the descriptor or the cell can reach the other.
 */
package app.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarCellView;
import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarPickerView;
import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarRowView;
import com.zenderex.MobileRTM.Views.CalendarPicker.RTMMonthView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public final class CalendarMonthAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final RTMCalendarPickerView pickerView;

    public CalendarMonthAdapter(RTMCalendarPickerView rTMCalendarPickerView) {
        this.pickerView = rTMCalendarPickerView;
        this.inflater = LayoutInflater.from(rTMCalendarPickerView.getContext());
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // The count is the number of months in the picker's `items`. `weeksByMonth` is read at the
        // same index, so it must hold at least as many entries.
        return this.pickerView.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.pickerView.items.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // The position itself is the id, so ids are not stable if `items` is reordered.
        return i;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        RTMMonthView rTMMonthView = (RTMMonthView) view;
        RTMCalendarPickerView rTMCalendarPickerView = this.pickerView;
        // Only a freshly inflated view gets header text and a listener. A recycled view keeps the
        // values it had when first inflated.
        if (rTMMonthView == null) {
            DateFormat dateFormat = rTMCalendarPickerView.dateFormat;
            Calendar calendar = rTMCalendarPickerView.calendar;
            int i2 = RTMMonthView.DEFAULT_STYLE;
            rTMMonthView = (RTMMonthView) this.inflater.inflate(R.layout.calendar_month, viewGroup, false);
            int i3 = calendar.get(7);
            int firstDayOfWeek = calendar.getFirstDayOfWeek();
            // Fill the weekday header row with two-letter day names.
            RTMCalendarRowView rTMCalendarRowView = (RTMCalendarRowView) rTMMonthView.gridView.getChildAt(0);
            for (int i4 = 0; i4 < 7; i4++) {
                // The result can exceed 7. For example, with Monday (2) as the first day, the last
                // step sets 8, and the calendar's lenient default wraps that to the following
                // Sunday, so the names come out in week order.
                calendar.set(7, firstDayOfWeek + i4);
                TextView textView = (TextView) rTMCalendarRowView.getChildAt(i4);
                String format = dateFormat.format(calendar.getTime());
                // Longer names are cut to their first two characters, for example "Mon" becomes
                // "Mo". Shorter names are left as they are.
                if (format.length() > 2) {
                    format = format.substring(0, 2);
                }
                textView.setText(format);
            }
            calendar.set(7, i3);
            rTMMonthView.listener = rTMCalendarPickerView.listener;
        }
        CalendarMonth calendarMonth = (CalendarMonth) rTMCalendarPickerView.items.get(i);
        // A list of weeks, each a list of `DayCellDescriptor`, with one entry per cell in a row.
        List list = (List) rTMCalendarPickerView.weeksByMonth.get(i);
        System.identityHashCode(rTMMonthView);
        System.currentTimeMillis();
        rTMMonthView.titleView.setText(calendarMonth.headline);
        TextView textView2 = rTMMonthView.titleView;
        ThemeColor themeColor = ThemeColor.calendarGreyText;
        textView2.setTextColor(ThemeManager.colorFor(themeColor));
        int size = list.size();
        rTMMonthView.gridView.setNumRows(size);
        RTMCalendarRowView rTMCalendarRowView2 = (RTMCalendarRowView) rTMMonthView.gridView.getChildAt(0);
        // Header colours are set on every bind, not only at inflation, so recycled views also take
        // the colour `ThemeManager` gives now.
        for (int i5 = 0; i5 < 7; i5++) {
            ((TextView) rTMCalendarRowView2.getChildAt(i5)).setTextColor(ThemeManager.colorFor(themeColor));
        }
        // Child 0 of the grid is the header, followed by six week rows, so week `i6` goes into
        // child `i6 + 1`. Rows past the month's week count are set to GONE (8) and take no space.
        // For example, a 5-week month hides the sixth row.
        for (int i6 = 0; i6 < 6; i6++) {
            RTMCalendarRowView rTMCalendarRowView3 = (RTMCalendarRowView) rTMMonthView.gridView.getChildAt(i6 + 1);
            rTMCalendarRowView3.setListener(rTMMonthView.listener);
            if (i6 < size) {
                rTMCalendarRowView3.setVisibility(0);
                List list2 = (List) list.get(i6);
                // Cells are matched by their index within the week. A week list longer than the
                // row's children would run past them.
                for (int i7 = 0; i7 < list2.size(); i7++) {
                    DayCellDescriptor dayCellDescriptor = (DayCellDescriptor) list2.get(i7);
                    RTMCalendarCellView rTMCalendarCellView = (RTMCalendarCellView) rTMCalendarRowView3.getChildAt(i7);
                    rTMCalendarCellView.setText(Integer.toString(dayCellDescriptor.dayNumber));
                    rTMCalendarCellView.setEnabled(dayCellDescriptor.currentMonth);
                    // A day that cannot be selected is INVISIBLE (4), so its slot still holds the
                    // grid shape. A day outside the current month stays visible but is disabled.
                    rTMCalendarCellView.setVisibility(dayCellDescriptor.selectable ? 0 : 4);
                    rTMCalendarCellView.setSelected(dayCellDescriptor.selected);
                    rTMCalendarCellView.setToday(dayCellDescriptor.today);
                    rTMCalendarCellView.setTag(dayCellDescriptor);
                    dayCellDescriptor.cellView = rTMCalendarCellView;
                }
            } else {
                rTMCalendarRowView3.setVisibility(8);
            }
        }
        System.currentTimeMillis();
        return rTMMonthView;
    }

    @Override // android.widget.Adapter
    public final boolean isEnabled(int i) {
        // No whole-month row is clickable. Taps reach the day cells through the row listener set
        // above.
        return false;
    }
}
