/*
 * A scroll of the picker list to a month position, packaged as a `Runnable` so it can be run
 * later. `run` either animates with `smoothScrollToPosition` or jumps at once with `setSelection`,
 * according to the flag given at construction.
 */
package app.calendar;

import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarPickerView;

public final class ScrollToPositionRunnable implements Runnable {
    public final boolean smoothScroll;
    public final int position;
    public final RTMCalendarPickerView pickerView;

    public ScrollToPositionRunnable(RTMCalendarPickerView rTMCalendarPickerView, boolean z, int i) {
        this.pickerView = rTMCalendarPickerView;
        this.smoothScroll = z;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.position;
        RTMCalendarPickerView rTMCalendarPickerView = this.pickerView;
        if (this.smoothScroll) {
            rTMCalendarPickerView.smoothScrollToPosition(i);
        } else {
            rTMCalendarPickerView.setSelection(i);
        }
    }
}
