/*
 * A due or start date field for the task add and edit form that switches between three input modes
 * chosen from a mode spinner pinned to the right: a spinner of preset days (basic), date and time
 * buttons with an all-day checkbox (picker), and a free-text field (custom). onItemSelected maps
 * spinner positions 0, 1 and 2 to modes 1, 3 and 2, builds each mode's views the first time they
 * are needed and hides the others, so views are created once and then only toggled. In picker mode
 * the dueDate object is the shared state: the button handlers open dialogs seeded from it, the
 * dialog callbacks write into its millis, and setPickerButtons renders both buttons again. Custom
 * text is parsed through the application's findDueTasks on editor actions, and getRestoreBundle
 * captures the mode, selections and text.
 */
package com.zenderex.MobileRTM.Views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.ui.spinner.InflatingSpinnerAdapter;
import app.ui.spinner.ItemArrayAdapter;

import app.qualedex.DisplayDimens;

import dates.DateSettings;
import time.Timestamp;

import dialogs.DateRangeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import controls.ControlTypeProvider;

import app.model.TitledRow;

import app.ui.FormEditText;
import app.ui.MinWidthView;
import app.ui.RTMSpinner;
import app.ui.StyledButton;

//RTMTaskDate class extends RelativeLayout to hold a choice of Date/Time controls on TaskAdd/Edit form


public class RTMTaskDate extends RelativeLayout  implements
CompoundButton.OnCheckedChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, ControlTypeProvider {

	/**
	 * Chains to the three-argument constructor with a default style of 0.
	 */
	public RTMTaskDate(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Set to true in the constructor, so onClick opens the DateRangeDialog for the date button.
	 */
	public final boolean pickerMode;
	
	public DateRangeDialog dateRangeDialog;
	public DatePickerDialog datePickerDialog;
	public TimePickerDialog timePickerDialog;	
	
	public final MinWidthView modeSpinner;
	/**
	 * Stays -1 until the first call to onItemSelected.
	 */
	public int mode = -1; //1 = basic, 3 = picker, 2 = custom
	
	public RelativeLayout controlsContainer;
	public StyledButton dateButton;
	public StyledButton timeButton;
	public CheckBox	  allDayCheckBox;
	public FormEditText   customDateField;
	public RTMSpinner dueSpinner;
	
	public DateSettings dueDate = null;  //used only if in PICKER mode
	public boolean allDay = false;
	
	/**
	 * Row applied to the due spinner when buildDueSpinner creates it.
	 */
	public int spinnerIndex = -1;

	/**
	 * Result of findDueTasks; parseCustomDate reads element 0 as a Timestamp and element 1 as the
	 * all-day Boolean.
	 */
	public ArrayList matchedDates;
	/**
	 * When false, buildDueSpinner adds a blank first row, which shifts every preset row down by
	 * one.
	 */
	public boolean valueInBasic = false;
	/**
	 * Applied to the date button, the time button and the checkbox each time picker mode is shown.
	 */
	public boolean disablePickers = false;
	
	/**
	 * Chooses the value returned by getDesiredPositionInForm.
	 */
	public int controlId = 0;
	
	/**
	 * Set by parseCustomDate: true after non-empty custom text fails to parse, false after success
	 * or empty text.
	 */
	public boolean invalidInput = false;
	
	public RTMTaskDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pickerMode = true;
		
		modeSpinner = new MinWidthView(context);
		// Other views use this id in LEFT_OF rules, which keeps them beside the mode spinner.
		modeSpinner.setId(R.id.taskdate_mode_spinner);
		
		int layoutResource = ItemArrayAdapter.layoutResource;
		ArrayAdapter adapter = new InflatingSpinnerAdapter(context);
		Resources resources = context.getResources();
		
		// Row order must match onItemSelected, which maps position 0 to basic, 1 to picker and 2
		// to custom.
		adapter.add(new TitledRow(resources.getString(R.string.GENERAL_BASIC).toUpperCase(),"basic"));
		adapter.add(new TitledRow(resources.getString(R.string.GENERAL_PICKER).toUpperCase(),"picker"));
		adapter.add(new TitledRow(resources.getString(R.string.GENERAL_CUSTOM).toUpperCase(),"custom"));
		
		modeSpinner.setAdapter(adapter);
		modeSpinner.setOnItemSelectedListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(modeSpinner.getMinWidth(),LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(modeSpinner, lp);		
	}	
	
	public void setSelectionOnModeSpinner(int index) {

		// This selects the row on the spinner and also calls the listener directly with a null
		// view, so the mode's views exist at once.
		modeSpinner.setSelection(index);
		onItemSelected(modeSpinner, null, index, 0);
		
		// onItemSelected has built the custom field in mode 2, so the cursor can be moved to the
		// end of its text here.
		if (mode == 2) 
			customDateField.setSelection(customDateField.getText().length());

	}
	
	/**
	 * Formats the date and time with the 24-hour or 12-hour resource pattern, whose output must
	 * hold exactly one "@" between date and time, so "X @ Y" puts "X" on the date button and "Y"
	 * on the time button; any other split blanks both buttons.
	 */
	public void setPickerButtons(DateSettings settings)  {
		String dateStr;
		RTMApplication rtmApplication = RTMApplication.instance;
		
		if (RTMApplication.is24HourFormat) {						
			String format = rtmApplication.getString(R.string.FORMAT_DUE_24HR_TIME);
			dateStr = DateFormat.format(format,settings.toDate()).toString();

        } else {
        	String format = rtmApplication.getString(R.string.FORMAT_DUE_TIME);
        	dateStr = DateFormat.format(format, settings.toDate()).toString();	        	   
        }
		
		String [] split = dateStr.split("@");
		
		if (split!=null && split.length==2) {
			dateButton.setText(split[0].trim());
			timeButton.setText(split[1].trim());
		} else {
			dateButton.setText("");
			timeButton.setText("");
		}
		
	}
	
	
	/**
	 * Returns true outside custom mode and for empty text. A match in custom mode writes the
	 * formatted date back into the field when notify is set; a failure shows a toast when relayout
	 * is set, marks the input invalid and returns false.
	 */
	public final boolean parseCustomDate(boolean notify, boolean relayout) {

		if (mode==2) {
			String input = customDateField.getText().toString().trim();
			
			if (input.length()==0) { 
				invalidInput = false;
				return true;
			}

			
			RTMApplication rtm = RTMApplication.instance;
			
			matchedDates = rtm.findDueTasks(input);
			
			if ( matchedDates !=null){
				if (notify) {
					String dateStr = rtm.formatDate((Timestamp) matchedDates.get(0), (Boolean) matchedDates.get(1), true);
					customDateField.setText(dateStr);
					customDateField.setSelection(dateStr!=null?dateStr.length():0); 
				}
				invalidInput = false;
				return true;
			} else {
				
				if (relayout) Toast.makeText(this.getContext(), R.string.TASKS_ERROR_DUE_DATE, Toast.LENGTH_SHORT).show();
			}
			invalidInput = true;
			return false;
		}
		
		return true;
	}
	
	/**
	 * pickerDate and allDay are saved only once the picker controls exist, spinnerIndex only once
	 * the due spinner exists, and fieldValue only once the custom field exists.
	 */
	public Bundle getRestoreBundle() {
		Bundle bundle = new Bundle();
		
		bundle.putInt("mode", mode);
		bundle.putBoolean("valueInBasic", valueInBasic);
		bundle.putBoolean("disablePickers", disablePickers);
		
		if (dueSpinner!=null)  {
			bundle.putInt("spinnerIndex", dueSpinner.getSelectedItemPosition());
		}
		
		if (controlsContainer!=null) {			
			bundle.putLong("pickerDate", dueDate.millis);
			bundle.putBoolean("allDay", allDayCheckBox.isChecked());
		}
		
		if (customDateField!=null) {
			bundle.putString("fieldValue", customDateField.getText().toString());
		}
		
		return bundle;
	}
	
	
	/**
	 * Builds the picker controls once: a row with a weighted date button and a time button, then
	 * the all-day checkbox and its label below on the right, all in a container placed left of the
	 * mode spinner.
	 */
	public final void buildPickerControls() {

		if (controlsContainer==null) {

			Context context = getContext();

			final RelativeLayout controlsContainer = new RelativeLayout(context);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			lp.addRule(RelativeLayout.LEFT_OF,R.id.taskdate_mode_spinner);
			controlsContainer.setLayoutParams(lp);

			RelativeLayout.LayoutParams llp = null;

			
			LinearLayout dateContainer = new LinearLayout(context);
			llp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			dateContainer.setLayoutParams(llp);
			dateContainer.setId(R.id.taskdate_date_container);
			dateContainer.setOrientation(LinearLayout.HORIZONTAL);
			
			dateButton = new StyledButton(context);
			dateButton.setId(R.id.taskdate_date_button);			
			LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
			dateButton.setLayoutParams(glp);
			dateButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			dateButton.setOnClickListener(this);
			dateButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			dateButton.setSingleLine();
			dateContainer.addView(dateButton);
			
			timeButton = new StyledButton(context);
			timeButton.setId(R.id.taskdate_time_button);
			glp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			timeButton.setLayoutParams(glp);
			// The time button is at least 90dp wide, rounded to pixels; at density 2.0 that gives
			// (int) 180.5 = 180 px.
			timeButton.setMinimumWidth((int)(90f * DisplayDimens.screenDensity + 0.5f));
			timeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			timeButton.setOnClickListener(this);
			timeButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			timeButton.setSingleLine();
			dateContainer.addView(timeButton);
			
			controlsContainer.addView(dateContainer);
			
			allDayCheckBox = new CheckBox(context);
			
			llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
			llp.addRule(RelativeLayout.BELOW, R.id.taskdate_date_container);		
		
			allDayCheckBox.setId(R.id.taskdate_all_day);
			allDayCheckBox.setOnCheckedChangeListener(this);
			allDayCheckBox.setLayoutParams(llp);

			controlsContainer.addView(allDayCheckBox);
			
			TextView allDayCheckBoxLabel = new TextView(context);
			int accordianValue = DisplayDimens.sdkVersion >= Build.VERSION_CODES.HONEYCOMB ? DisplayDimens.scaleIfNotMdpi(8) : DisplayDimens.scaleToPx(15.0F);

			llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
			llp.addRule(RelativeLayout.BELOW, R.id.taskdate_date_container);	
			// Both the label and the checkbox align right below the date row, so the 46dp right
			// margin moves the label to the left of the checkbox; its top margin depends on the
			// SDK version.
			llp.setMargins(0, accordianValue, DisplayDimens.scaleToPx(46.0F), 0);
			allDayCheckBoxLabel.setId(R.id.taskdate_all_day_label);
			allDayCheckBoxLabel.setLines(1);
			allDayCheckBoxLabel.setGravity(Gravity.CENTER);
			allDayCheckBoxLabel.setText(R.string.TASKS_DUE_ANY_TIME);
			allDayCheckBoxLabel.setTextSize(15);
			allDayCheckBoxLabel.setLayoutParams(llp);
			controlsContainer.addView(allDayCheckBoxLabel);
			this.controlsContainer = controlsContainer;
			controlsContainer.setId(R.id.taskdate_controls_container);
			
			DateSettings dueDate = this.dueDate;
			boolean allDay = this.allDay;		
			
			RTMApplication application = RTMApplication.instance;
			
			// When no due date is set, the button text comes from a DateSettings built from the
			// application's filter query.
			if (dueDate==null) 
				dueDate = new DateSettings(application.getFilterQuery());
			allDayCheckBox.setChecked(allDay);
			if (allDay)
				timeButton.setVisibility(View.GONE);
			else
				timeButton.setVisibility(View.VISIBLE);
			setPickerButtons(dueDate);

			this.addView(controlsContainer);

		}	
	}	
	
	/**
	 * Builds the basic spinner once. Its rows are an optional blank row, Never, Today, Tomorrow,
	 * then the weekday labels from index 2 on, each with the timestamp at the same index.
	 */
	public final void buildDueSpinner() {
		if (dueSpinner==null) {			
			Context context = getContext();			
			dueSpinner = new RTMSpinner(context);
			dueSpinner.setId(R.id.taskdate_date_spinner);			
			dueSpinner.setPromptId(R.string.TASKS_DUE);		
			

			TitledRow title = null;
			
			if (!valueInBasic) {
				RTMApplication application = RTMApplication.instance;
				title = new TitledRow("",null,false);
			}
			
			RTMSpinner spinner = dueSpinner;

			Context spinnerContext = getContext();
			ArrayAdapter adapter = new ItemArrayAdapter(spinnerContext, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Resources res = spinnerContext.getResources();

			// make sure the weekday timestamps are built
			if (RTMApplication.weekdayDates == null) {
				RTMApplication.getWeekdayLabels();
			}
			Timestamp[] once = RTMApplication.weekdayDates;
			String[] once2 = RTMApplication.getWeekdayLabels();

			if (title!=null) adapter.add(title);
			String title2 = res.getString(R.string.TASKS_NEVER);
			
			TitledRow label =new TitledRow(title2,null,false);
			adapter.add(label);
			
			
			title2 = res.getString(R.string.GENERAL_TODAY);
			label = new TitledRow(title2,once[0],false);

			adapter.add(label);

			String title3 = res.getString(R.string.GENERAL_TOMORROW);
			TitledRow label1 = new TitledRow(title3, once[1], false);
			
			adapter.add(label1);
			// Example: with 7 weekday labels, entries 2 to 6 are added after Tomorrow, paired with
			// weekdayDates[2] to [6].
			for (int i = 2, len =once2.length; i<len; i++) {
				
				String day = once2[i];

				adapter.add(new TitledRow(day, once[i], false));
			}
			spinner.setAdapter(adapter);
			
			dueSpinner.setSelection(spinnerIndex);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.LEFT_OF,R.id.taskdate_mode_spinner);
			this.addView(dueSpinner,lp);
			
		}
		
		
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {

		if (position == 0) {
			mode = 1; // basic
		} else if (position==1) {
			mode = 3; // picker
		} else {
			mode = 2; // custom
		}	
		
		// Each branch builds its own views if needed, shows them, and hides the views of the other
		// two modes that already exist.
		if (mode==1) {
			buildDueSpinner();
			
			dueSpinner.setVisibility(View.VISIBLE);
			
			if (customDateField!=null) customDateField.setVisibility(View.GONE);
			if (controlsContainer!=null) controlsContainer.setVisibility(View.GONE);

			
		} else if (mode==3) {
			
			buildPickerControls();
			controlsContainer.setVisibility(View.VISIBLE);
		
			// The enabled state is set again on every switch to picker mode, so a change to
			// disablePickers takes effect at the next switch.
			dateButton.setEnabled(!disablePickers);
			timeButton.setEnabled(!disablePickers);
			allDayCheckBox.setEnabled(!disablePickers);
			
			if (dueSpinner!=null) dueSpinner.setVisibility(View.GONE);
			if (customDateField!=null) customDateField.setVisibility(View.GONE);
			
		} else {
			if (customDateField==null) {
				customDateField = new FormEditText(getContext());
				customDateField.setOnEditorActionListener(this);
				customDateField.setImeOptions(EditorInfo.IME_ACTION_DONE);
				customDateField.setId(R.id.taskdate_custom);
				customDateField.setHint(R.string.TASKS_DUE);
				customDateField.setText("");
				LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.LEFT_OF,R.id.taskdate_mode_spinner);
				this.addView(customDateField,lp);
			}
			customDateField.setVisibility(View.VISIBLE);
			if (dueSpinner!=null) dueSpinner.setVisibility(View.GONE);
			if (controlsContainer!=null) controlsContainer.setVisibility(View.GONE);
		}
					
	}
	@Override
	public final void onNothingSelected(AdapterView view) {
	}
	
	@Override
	public final void onClick(View v) {
		
		int id = v.getId();
		
		// Dispatches on the view id, because both picker buttons share this listener.
		if (id ==R.id.taskdate_date_button) {
			if (pickerMode) {
				if (dateRangeDialog==null) dateRangeDialog = new DateRangeDialog(getContext(),this);
				DateRangeDialog dialog = dateRangeDialog;
				int year = dueDate.getYear();
				// DateSettings months start at 1 and Calendar months at 0, hence the -1.
				int month = dueDate.getMonth()-1;
				int day = dueDate.getDay();
				//selectable range: one year before to three years after the current date
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				// Going back one year and then forward four gives a range from one year before to
				// three years after the due date; the calendar is then reset to the due date to
				// scroll the view there.
				calendar.add(Calendar.YEAR, -1);
				Date minDate = calendar.getTime();
				calendar.add(Calendar.YEAR, 4);
				Date maxDate = calendar.getTime();
				dialog.calendarView.setRange(minDate, maxDate);
				calendar.set(year, month, day);
				dialog.calendarView.scrollTo(calendar.getTime(), false);
				dateRangeDialog.show();
			} else {
				if (datePickerDialog==null) {
					datePickerDialog = new DatePickerDialog(getContext(), this, 
							dueDate.getYear(), dueDate.getMonth()-1, dueDate.getDay());

				} else {
					datePickerDialog.updateDate(dueDate.getYear(), dueDate.getMonth()-1, dueDate.getDay());				
				}
				datePickerDialog.show();

			}
		} else if (id ==R.id.taskdate_time_button) {
			// The time dialog is created once and afterwards only updated with the due time.
			if (timePickerDialog==null) {
				timePickerDialog = new TimePickerDialog(getContext(),this, dueDate.getHour(),dueDate.getMinute(),RTMApplication.is24HourFormat);
			} else {
				timePickerDialog.updateTime(dueDate.getHour(),dueDate.getMinute());
			}				
			timePickerDialog.show();		
		}		
	}
	
	@Override
	public final void onDateSet(DatePicker arg0, int year, int month, int day) {
	    // The dialog's month starts at 0; any value outside 0..11 is clamped to 11, and a day past
	    // the month's length is capped, e.g. day 31 with month 3 becomes 30.
	    if (month <= -1 || month > 11) month = 11;
		
		//cap at last day of that month
		try {
		     int datesInMonth = new java.util.GregorianCalendar(year, month, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		     if (day>datesInMonth) day = datesInMonth;
		} catch (Exception e) {

		}
		DateSettings dueDate = this.dueDate;
		// Converted to the 1-based month that the chronology expects.
		month++;
		long dayStart = dueDate.chronology.getDateTimeMillis(year, month, day, 0);
		//keep the time of day, move to the picked date
		dueDate.millis = dueDate.chronology.millisOfDay().set(dayStart, dueDate.chronology.millisOfDay().get(dueDate.millis));
		setPickerButtons(this.dueDate);
	}	

	@Override
	public final void onTimeSet(TimePicker arg0, int hour, int minute) {
		DateSettings dueDate = this.dueDate;
		// Keeps the date of the current millis and replaces the hour and minute, with seconds and
		// milliseconds set to 0.
		dueDate.millis = dueDate.chronology.getDateTimeMillis(dueDate.millis, hour, minute, 0, 0);
		setPickerButtons(this.dueDate);		
	}

	@Override
	public final void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// The time button is hidden while all day is checked, and allDay is updated for the next
		// build of the picker controls.
		allDay  = isChecked;
		if (allDay)
			timeButton.setVisibility(View.GONE);
		else
			timeButton.setVisibility(View.VISIBLE);
			
	}

	@Override
	public final boolean onEditorAction(TextView arg0, int id, KeyEvent event) {
		
		//parse the custom date on Done, Next or Enter
		if (id == EditorInfo.IME_ACTION_DONE || 
			id == EditorInfo.IME_ACTION_NEXT || 
			id == EditorInfo.IME_NULL) {
			parseCustomDate(true,true);
		}
		// Returning false leaves the editor action not consumed, so default handling still runs.
		return false;		
	}


	public void setControlId(int controlId) {
		this.controlId = controlId;
	}

	@Override
	public final int getDesiredPositionInForm() {
		// The due date field asks for position 4, the start date field for 3, and any other id
		// gives -1.
		if (controlId == R.id.taskedit_due_date_field) {
			return 4;
		} else if (controlId == R.id.taskedit_start_date_field) {
			int type = 3;
			return type;
		}
		return -1;

	}	

}
