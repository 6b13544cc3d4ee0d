/*
 * Lets the user pick a due date with a scrolling calendar and optionally a time of day, then
 * returns both through an Intent. The constructor seeds dueDate, hasTime and closeOnDismiss from
 * the arguments. createView builds the header labels, calendar and time row through
 * onContentReady. Tapping the time row opens a time-picker overlay, whose result goes through
 * onResult into onTimeSet. onTimeSet rewrites the hour and minute of dueDate and shows the
 * formatted time. The clear button only hides the time views and resets hasTime. CalendarLayout
 * flips useWeekdayLabel while measuring and calls updateLabels, so the header text follows the
 * screen shape.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.calendar.DateSelectionListener;
import layout.AnchoredLayoutParams;
import display.LocalWindowInsets;
import app.overlay.OverlayResultCallback;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.ThemeColors;
import app.theme2.ThemeManager;
import dates.DateSettings;
import time.Timestamp;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMTimePickerOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.CalendarPicker.RTMCalendarPickerView;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class DueDateController extends FormController implements DateSelectionListener, TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener, OverlayResultCallback {
   public LinearLayout dateContainer;
   public TextView weekdayLabel;
   public TextView dayLabel;
   public TextView monthLabel;
   public TextView yearLabel;
   public View separator;
   public RTMLinearLayout timeRow;
   public IconLabelView timePrompt;
   public View timeValueSeparator;
   public TextView timeLabel;
   public ImageButton clearTimeButton;
   public RTMFrameLayout rootLayout;
   public RTMCalendarPickerView calendarView;
   public Timestamp dueDate = null;
   public boolean hasTime = false;
   public boolean closeOnDismiss = false;
   public boolean useWeekdayLabel = true;

   /**
    * Decoded once and shared by all instances. Every time row wraps it in a new BitmapDrawable.
    */
   public static Bitmap timeIcon;

   public DueDateController(RTMEditControllerActivity activity, Bundle args){
      super(activity, args);

      if (timeIcon == null) timeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_qualedex_time);

      // A missing "dueDate" key gives a timestamp of 0 millis. Without arguments the picker starts
      // at the current time with no time of day.
      if (args != null) {
         dueDate = new Timestamp(args.getLong("dueDate", 0));
         hasTime = args.getBoolean("isTimeDue", false);
         closeOnDismiss = args.getBoolean("sTimeHasImportance", false);
      }else{
         dueDate = new Timestamp();
         hasTime = false;
      }
   }

   @Override
   public final void onCreate(){
      // Needs calendarView, so createView must have run before onCreate. It posts a DueDateTask in
      // mode 1 after 50 ms.
      calendarView.postDelayed(new DueDateTask(this, 1), 50L);
   }

   @Override
   public final String getTitle() {
      return context.getString(R.string.LIST_OVERLAY_PICK_DATE);
   }

   @Override
   public final void createView(){
      rootLayout = new RTMFrameLayout(context);
      viewAttached = true;
      rootView = rootLayout;
      rootLayout.setIsCardEmbed(false);

      final CalendarLayout root = new CalendarLayout(context);
      root.setOrientation(LinearLayout.VERTICAL);
      rootLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      // The layout gets its header, calendar and controller only after onContentReady creates
      // them, and its onMeasure needs all three.
      onContentReady(root);
      root.calendarView = calendarView;
      root.controller = this;
      root.headerView = dateContainer;
   }

   /**
    * Puts the picked instant in millis and whether the time counts into an Intent, hands it to the
    * activity and then closes the form.
    */
   @Override
   public final void onBackRequested(){
      if (dueDate != null) {
         long pickedDate = dueDate.millis;
         Intent result = new Intent();
         result.putExtra("dueDate", pickedDate);
         result.putExtra("isTimeDue", hasTime);
         getActivity2().handleIntent(result);
      }
      closeForm();
   }

   @Override
   public final void onInsetsChanged(LocalWindowInsets insets) {
      if (timeRow != null){
         // The time row height becomes the scaled 67.5 plus the bottom inset, so the row grows by
         // the inset's height.
         final AnchoredLayoutParams params = new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (DisplayDimens.scaleToPx(67.5f) + insets.bottom));
         timeRow.setLayoutParams(params);
         timeRow.requestLayout();
      }
   }

   @Override
   public final void applyTheme() {
      // Each view is checked for null because theming can run before the views are built.
      if (rootLayout != null) rootLayout.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarBackground));
      if (weekdayLabel != null) weekdayLabel.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarFullDateLabelBackground));
      if (dateContainer != null) dateContainer.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarTopLabelBackground));
      if (separator != null) separator.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarSeparator));
      if (timeRow != null) {
         timeRow.setBackground(null);
         timeRow.setBackgroundResource(R.drawable.aa_editing_cell_selection);
      }
      if (timePrompt != null) {
         // The prompt's text colour and icon tint both take the grey calendar colour.
         timePrompt.textPaint.setColor(ThemeManager.colorFor(ThemeColor.calendarGreyText));
         timePrompt.invalidate();
         timePrompt.iconTint = ThemeManager.colorFor(ThemeColor.calendarGreyText);
         timePrompt.invalidate();
      }
      if (timeLabel != null) timeLabel.setTextColor(ThemeManager.colorFor(ThemeColor.calendarText));
      if (calendarView != null){
         calendarView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarBackground));
         final BaseAdapter adapter = calendarView.adapter;
         // Notifying the adapter makes the calendar cells redraw in the new theme colours.
         if (adapter != null) adapter.notifyDataSetChanged();
      }
   }

   /**
    * Creates a centred white label without extra font padding. Each caller sets the text size
    * itself.
    */
   public final TextView createLabel(){
      final TextView textView = new TextView(context);
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(Color.WHITE);
      textView.setIncludeFontPadding(false);
      return textView;
   }

   /**
    * Builds the children top to bottom: weekday label, date block, calendar, separator, time row.
    * The calendar gets weight 1 and fills the height left over by the others.
    */
   @Override
   public final void onContentReady(RTMViewGroup root) {
      root.setPadding(0,0,0,0);

      weekdayLabel = createLabel();
      weekdayLabel.setOnClickListener(this);
      weekdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
      root.addView(weekdayLabel, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.scaleToPx(32.5f));

      dateContainer = new LinearLayout(context);
      dateContainer.setOnClickListener(this);
      dateContainer.setOrientation(LinearLayout.VERTICAL);
      dateContainer.setPadding(0, DisplayDimens.dp8, 0, DisplayDimens.dp8);

      monthLabel = createLabel();
      monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

      dayLabel = createLabel();
      dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

      yearLabel = createLabel();
      yearLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
      yearLabel.setTextColor(ThemeColors.withAlpha(Color.WHITE,0.5f));

      dateContainer.addView(monthLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // The negative top and bottom margins pull the month and year labels closer to the large day
      // number.
      final int[] dayMargins = {0, -DisplayDimens.dp3, 0, -DisplayDimens.dp3};
      dateContainer.addView(dayLabel, AppUtils.createWeightedLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, dayMargins));
      dateContainer.addView(yearLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      root.addView(dateContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      calendarView = new RTMCalendarPickerView(context, null);
      calendarView.setPadding(DisplayDimens.textSizeTiny, 0, DisplayDimens.textSizeTiny, 0);
      calendarView.setOnDateSelectedListener(this);

      final Calendar calendar = Calendar.getInstance();

      // default range: six years back, ten years ahead
      calendar.add(Calendar.YEAR, -6);
      Date min = calendar.getTime();

      // The calendar still sits six years back, so adding 16 years puts max ten years ahead of
      // today.
      calendar.add(Calendar.YEAR, +16);
      Date max = calendar.getTime();

      // widen the range if the dueDate falls out of the range
      if (dueDate.getDate().compareTo(min) < 0) {
         calendar.setTime(dueDate.getDate());
         // An out-of-range due date widens the range to one month past it. Example: a date eight
         // years back sets min to one month before that date.
         calendar.add(Calendar.MONTH, -1);
         min = calendar.getTime();
      }

      if (dueDate.getDate().compareTo(max) > 0){
         calendar.setTime(dueDate.getDate());
         calendar.add(Calendar.MONTH, +1);
         max = calendar.getTime();
      }

      calendarView.setRange(min, max);
      // Jumps to the due date without animation, so the picker opens on it.
      calendarView.scrollTo(dueDate.getDate(), false);

      AnchoredLayoutParams params0 = new AnchoredLayoutParams(1.0f, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      root.addView(calendarView, params0);

      separator = new View(context);

      timeRow = new RTMLinearLayout(context);
      timeRow.setOrientation(LinearLayout.HORIZONTAL);
      timeRow.setOnClickListener(this);

      timeValueSeparator = new View(context);
      timeValueSeparator.setVisibility(View.GONE);

      timePrompt = new IconLabelView(context);
      timePrompt.text = context.getString(R.string.LIST_OVERLAY_PICK_TIME);
      timePrompt.icon = new BitmapDrawable(context.getResources(), timeIcon);

      timeLabel = new TextView(context);
      timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
      timeLabel.setVisibility(View.GONE);
      timeLabel.setGravity(Gravity.CENTER);

      clearTimeButton = new ImageButton(context);
      clearTimeButton.setImageResource(R.drawable.btn_search_cancel);
      clearTimeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
      clearTimeButton.setScaleType(ImageView.ScaleType.CENTER);
      clearTimeButton.setOnClickListener(this);
      clearTimeButton.setVisibility(View.GONE);

      AnchoredLayoutParams params1 = new AnchoredLayoutParams(1.0f, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      timeRow.addView(timePrompt, params1);
      AnchoredLayoutParams params3 = new AnchoredLayoutParams(1.0f, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // The value separator and the clear button are each cellHeight wide. The prompt and the time
      // label share the remaining width, and only one of them is visible at a time.
      timeRow.addView(timeValueSeparator, DisplayDimens.cellHeight, ViewGroup.LayoutParams.MATCH_PARENT);
      timeRow.addView(timeLabel, params3);
      timeRow.addView(clearTimeButton, DisplayDimens.cellHeight, ViewGroup.LayoutParams.MATCH_PARENT);

      // Starts at the scaled 67.5 height. CalendarLayout and onInsetsChanged later replace these
      // params.
      timeRow.setMinimumHeight(DisplayDimens.scaleToPx(67.5f));
      AnchoredLayoutParams params2 = new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.scaleToPx(67.5f));
      timeRow.setLayoutParams(params2);

      root.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale);
      root.addView(timeRow);

      // Posts a DueDateTask in mode 0 after 50 ms.
      calendarView.postDelayed(new DueDateTask(this, 0), 50L);

      // For an existing due time this fills the time label. The null view keeps onTimeSet from
      // closing the screen.
      if (hasTime) onTimeSet(null, dueDate.getHour(), dueDate.getMinute());

      // Labels and theme come last because both touch views created above.
      updateLabels();
      applyTheme();
   }

   @Override
   public final void onClick(View v) {
      if (v == timeRow){
         // The time picker starts from the stored time, or from now when no time is set.
         Timestamp def = hasTime ? dueDate : new Timestamp();
         final RTMTimePickerOverlay popup = new RTMTimePickerOverlay(context, this, def);
         getOverlayController().enqueueOverlay(popup);
      }else if (v == clearTimeButton){
         // Clearing only hides the value views and resets hasTime. The hour and minute stay in
         // dueDate, but the result's isTimeDue becomes false.
         timeValueSeparator.setVisibility(View.GONE);
         timeLabel.setVisibility(View.GONE);
         clearTimeButton.setVisibility(View.GONE);
         timePrompt.setVisibility(View.VISIBLE);
         hasTime = false;
      }else if (v == dateContainer || (v == weekdayLabel && !useWeekdayLabel)){
         calendarView.scrollTo(dueDate.getDate(), true);
      }
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      // Hides the keyboard unless the activity's owner equals 2, then finishes the activity.
      if (closeOnDismiss) {
         final RTMActivity activity = (RTMEditControllerActivity)getActivity2();
         if (activity.owner != 2) AppUtils.hideKeyboard(activity);
         activity.finish();
      }
   }

   @Override
   public final void onResult(RTMOverlayController overlay, HashMap values, boolean ok){
      // The overlay is dismissed first. When values is non-null it must hold Integer entries for
      // "hourOfDay" and "minuteOfHour".
      getOverlayController().dismissOverlay(overlay, ok);
      if (values != null) onTimeSet(null, (Integer) values.get("hourOfDay"), (Integer) values.get("minuteOfHour"));
   }

   @Override
   public final void onTimeSet(TimePicker view, int hour, int min) {
      DateSettings dateSettings = new DateSettings(dueDate);
      // Keeps the date of dueDate and replaces its time of day with hour:min, with seconds and
      // milliseconds set to zero.
      dateSettings.millis = dateSettings.chronology.getDateTimeMillis(dateSettings.millis, hour, min, 0, 0);
      dueDate = dateSettings.toTimestamp();
      hasTime = true;

      // In 12-hour mode, "3:05 PM" splits into "3:05" and "PM". These are joined as "3:05PM", with
      // the suffix drawn at half size. A 24-hour value such as "15:05" has no space and is shown
      // unchanged.
      String format = RTMApplication.is24HourFormat ? "HH:mm" : "h:mm a";

      String timeStr = DateFormat.format(format, dueDate.toDate()).toString();

      String[] parts = timeStr.split(" ");
      if (parts.length == 2){
         final String str = parts[0] + parts[1];
         final SpannableString spString = new SpannableString(str);
         final int start = str.indexOf(parts[1]);
         spString.setSpan(new RelativeSizeSpan(0.5f), start, str.length(), 0);
         timeLabel.setText(spString);
      }else{
         timeLabel.setText(timeStr);
      }

      // Swaps the prompt for the value, its separator and the clear button.
      timeValueSeparator.setVisibility(View.VISIBLE);
      timeLabel.setVisibility(View.VISIBLE);
      clearTimeButton.setVisibility(View.VISIBLE);
      timePrompt.setVisibility(View.GONE);

      // Only a pick from the dialog passes a view, so only that closes the screen. Calls from
      // onResult and onContentReady pass null.
      if (closeOnDismiss && view != null) onBackRequested();
   }

   /**
    * Fills the header from a copy of dueDate. The weekday label shows the weekday when the date
    * block is visible and the full date otherwise. The month is shortened and upper-cased in the
    * application locale, and the day and year are plain numbers.
    */
   public final void updateLabels(){
      final Timestamp dateTime = new Timestamp(dueDate);
      final String wforamt = context.getString(R.string.FORMAT_CALENDAR_WEEKDAY);

      final String weekday = DateFormat.format(wforamt, dateTime.toDate()).toString();
      final String shortMonth = DateFormat.format(context.getString(R.string.FORMAT_CALENDAR_SHORT_MONTH), dateTime.toDate()).toString().toUpperCase(application.locale2);
      final int day = dateTime.getDay();
      final int year = dateTime.getYear();

      if (useWeekdayLabel){
         weekdayLabel.setText(weekday);
      }else{
         weekdayLabel.setText(DateFormat.format(context.getString(R.string.FORMAT_CALENDAR_FULL_DATE), dateTime.toDate()).toString());
      }

      monthLabel.setText(shortMonth);
      dayLabel.setText("" + day);
      yearLabel.setText("" + year);
   }
}
