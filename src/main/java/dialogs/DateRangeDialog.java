/*
 * Shows an RTMCalendarPickerView as the dialog's only view, with an OK button that this dialog
 * handles itself. On OK, the first selected cell's date is split into year, month and day through
 * the default Calendar and passed to the task date control's onDateSet with a null picker.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.calendar.DayCellDescriptor;

import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarPickerView;
import com.zenderex.MobileRTM.Views.RTMTaskDate;

import java.util.Calendar;

/**
 * A month-list date picker in a dialog; OK hands the picked day to the task date control.
 */
public final class DateRangeDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public final RTMCalendarPickerView calendarView;
    public final RTMTaskDate taskDate;

    public DateRangeDialog(Context context, RTMTaskDate taskDate) {
        super(context);
        this.taskDate = taskDate;
        this.calendarView = new RTMCalendarPickerView(context, null);
        setView(this.calendarView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no selected cell, OK leaves the task date as it was.
        if (!this.calendarView.selectedCells.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            // Only the first selected cell is read, even when several are selected.
            calendar.setTime(((DayCellDescriptor) this.calendarView.selectedCells.get(0)).date);
            // months are 0-based, as from a DatePicker
            this.taskDate.onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
