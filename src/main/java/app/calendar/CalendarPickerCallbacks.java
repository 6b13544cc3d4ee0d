/*
 * Holds the picker view it was built with, so it can serve both as that picker's
 * `CalendarPickerListener` and as its `InvalidDateListener`.
 */
package app.calendar;

import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarPickerView;

public final class CalendarPickerCallbacks implements CalendarPickerListener, InvalidDateListener {
    public final RTMCalendarPickerView pickerView;

    public CalendarPickerCallbacks(RTMCalendarPickerView rTMCalendarPickerView) {
        this.pickerView = rTMCalendarPickerView;
    }
}
