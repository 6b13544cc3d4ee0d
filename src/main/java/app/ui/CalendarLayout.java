/*
 * Vertical container of the due-date picker that picks a header layout on each measure pass: when
 * the area is taller than wide it shows the large date block, otherwise it hides that block and
 * the weekday label shows the full date. DueDateController.createView fills the layout and then
 * sets calendarView, headerView and controller. onMeasure needs all three as soon as the layout
 * has children.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import layout.AnchoredLayoutParams;
import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarPickerView;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

public final class CalendarLayout extends RTMLinearLayout {
   public RTMCalendarPickerView calendarView;
   public LinearLayout headerView;
   public DueDateController controller;

   public CalendarLayout(Context context){
      super(context);
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (getChildCount() > 0) {

         final int widthSize = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
         final int heightSize = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

         headerView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));

         // Example: a 1080x1920 area gives true and shows the date block. A 1920x1080 area gives
         // false and hides it.
         boolean useWeekdays = heightSize > widthSize;

         final DueDateController owner = controller;
         // Work is done only when the mode flips. The time row then gets a new fixed height: 67.5
         // scaled with the date block shown, 50 scaled without it.
         if (owner.useWeekdayLabel != useWeekdays){
            owner.useWeekdayLabel = useWeekdays;

            owner.dateContainer.setVisibility(useWeekdays ? VISIBLE : GONE);
            final AnchoredLayoutParams params = new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, owner.useWeekdayLabel ? DisplayDimens.scaleToPx(67.5f) : DisplayDimens.scaleIfNotMdpi(50));
            owner.timeRow.setLayoutParams(params);
            owner.timeRow.invalidate();
            owner.updateLabels();
         }
         calendarView.invalidate();
      }

      // The parent measure runs last, so it sees the visibility and layout params changed above.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
}
