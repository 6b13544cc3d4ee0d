package app.ui;

import android.app.TimePickerDialog;

import com.zenderex.MobileRTM.RTMApplication;

/**
 * Posted by DueDateController once its views exist. Kind 0 scrolls the calendar to the due date
 * after layout. Kind 1 opens the time dialog when the time matters; picking a time or dismissing
 * the dialog then ends the screen.
 */
public final class DueDateTask implements Runnable {
   public final DueDateController controller;
   public final int kind;

   public DueDateTask(DueDateController controller, int kind) {
      this.controller = controller;
      this.kind = kind;
   }

   @Override
   public final void run() {
      final DueDateController c = this.controller;
      if (this.kind == 0) {
         c.calendarView.scrollTo(c.dueDate.getDate(), false);
      } else if (c.closeOnDismiss) {
         final TimePickerDialog dialog = new TimePickerDialog(c.context, c, c.dueDate.getHour(), c.dueDate.getMinute(), RTMApplication.is24HourFormat);
         dialog.setOnDismissListener(c);
         dialog.show();
      }
   }
}
