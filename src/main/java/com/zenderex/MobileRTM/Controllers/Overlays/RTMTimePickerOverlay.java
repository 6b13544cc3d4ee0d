/*
 * Shows a time picker in a white card with Cancel and OK buttons, optionally headed by a full-date
 * label, and reports the chosen time to a delegate. The overlay is built either from a due
 * Timestamp or from a Bundle holding "dueDate" millis and an "isTimeDue" flag. createContentView
 * builds the views once. updatePicker swaps in a fresh TimePicker on every configuration or colour
 * change, and the hour and minute fields, kept current by onTimeChanged, let that new picker
 * resume the user's choice. OK returns a full date map when dueDate is set, or hour and minute
 * parts when it is not.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.rtm.ThemeColor;
import dates.DateSettings;
import time.Timestamp;
import text.StringUtils;
import app.overlay.GridHeaderCell;
import app.overlay.OverlayResultCallback;
import app.theme2.ThemeManager;
import app.ui.DueDateController;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.vellera.OverlayFrameLayout;

import java.util.HashMap;

public class RTMTimePickerOverlay extends RTMOverlayController implements View.OnClickListener, TimePicker.OnTimeChangedListener
{
	public final RTMApplication app = RTMApplication.instance;

	public OverlayFrameLayout container = null;
	public LinearLayout contentLayout = null;
	public TextView dateLabel = null;
	public TimePicker timePicker = null;
	public LinearLayout buttonRow = null;
	public GridHeaderCell okButton = null;
	public GridHeaderCell cancelButton = null;
	public FrameLayout pickerFrame = null;

	/**
	 * The time currently shown. It is seeded by the first updatePicker call, updated by
	 * onTimeChanged, and read back whenever the picker is rebuilt.
	 */
	public int hour = 0;
	public int minute = 0;
	/**
	 * Time used to preset the picker; when null, createContentView starts at the current time.
	 */
	public Timestamp timeDue;
	/**
	 * Set only by the Bundle constructor. When non-null it adds the date label and makes OK return
	 * a full date map instead of hour and minute parts.
	 */
	public Timestamp dueDate;

	public RTMTimePickerOverlay(Context context, DueDateController delegate, Timestamp timeDue)
	{
		super(context, delegate);
		this.timeDue = timeDue;
	}

	public RTMTimePickerOverlay(Context context, OverlayResultCallback delegate, Bundle args)
	{
		super(context, delegate);
		if (args != null)
		{
			// A missing key reads as 0 millis, so any non-null Bundle still gives a non-null
			// dueDate and leads to the date-map result path.
			long timeMillis = args.getLong("dueDate", 0);
			dueDate = new Timestamp(timeMillis);
			// Only when isTimeDue is true does the picker start at the due date's own time;
			// otherwise createContentView falls back to the current time.
			boolean timeDate = args.getBoolean("isTimeDue", false);
			if (timeDate)
				timeDue = dueDate;
		}
	}

	@Override
	public final boolean isDismissable()
	{
		return true;
	}

	@Override
	public final int getBackgroundColor()
	{
		return 0x44000000;
	}

	@Override
	public final ViewGroup createContentView()
	{
		// Views are built on the first call only; later calls return the same container unchanged.
		if (container == null)
		{
			container = new OverlayFrameLayout(context, 1);
			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setBackgroundColor(Color.WHITE);
			contentLayout.setOnClickListener(this);
			FrameLayout.LayoutParams container1_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(contentLayout, container1_lp);
			// animateTransition and clearAnimation cast rtmView back to LinearLayout, so it must
			// stay this content layout.
			container.rtmView = contentLayout;
			dateLabel = new TextView(context);
			dateLabel.setGravity(Gravity.CENTER);
			dateLabel.setTextColor(Color.WHITE);
			dateLabel.setIncludeFontPadding(false);
			dateLabel.setTextColor(Color.WHITE);
			dateLabel.setBackgroundColor(0xff004d99);
			dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
			if (dueDate != null)
			{
				String dateFormat = context.getString(R.string.FORMAT_CALENDAR_FULL_DATE);
				Timestamp date = new Timestamp(dueDate);
				dateLabel.setText(DateFormat.format(dateFormat, date.toCalendar()).toString());
				contentLayout.addView(dateLabel, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.scaleToPx(32.5f));
			}
			pickerFrame = new FrameLayout(context);
			contentLayout.addView(pickerFrame, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Passing true stores this starting time into hour and minute, which later rebuilds
			// read back.
			Timestamp time = (timeDue != null) ? timeDue : new Timestamp();
			updatePicker(time, true);
			buttonRow = new LinearLayout(context);
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			buttonRow.setPadding(0, DisplayDimens.scaleToPx(9.5f), DisplayDimens.scaleIfNotMdpi(17), DisplayDimens.scaleToPx(9.5f));
			buttonRow.setGravity(Gravity.RIGHT);
			okButton = new GridHeaderCell(context, context.getString(R.string.GENERAL_OK));
			okButton.setMinimumWidth(DisplayDimens.scaleIfNotMdpi(55));
			okButton.setPadding(DisplayDimens.dp5, 0, DisplayDimens.dp5, 0);
			okButton.setOnClickListener(this);
			View tempSpacer = new View(context);
			cancelButton = new GridHeaderCell(context, context.getString(R.string.GENERAL_CANCEL));
			cancelButton.setMinimumWidth(DisplayDimens.scaleIfNotMdpi(55));
			cancelButton.setPadding(DisplayDimens.dp5, 0, DisplayDimens.dp5, 0);
			cancelButton.setOnClickListener(this);
			buttonRow.addView(cancelButton, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayDimens.scaleIfNotMdpi(36));
			// A 10dp spacer separates Cancel and OK, and the row's right gravity keeps both
			// buttons at the trailing edge.
			buttonRow.addView(tempSpacer, DisplayDimens.dp10, ViewGroup.LayoutParams.MATCH_PARENT);
			buttonRow.addView(okButton, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayDimens.scaleIfNotMdpi(36));
			contentLayout.addView(buttonRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			updateColors();
		}
		return container;
	}

	@Override
	public final void dispatchConfigurationChanged(Configuration config)
	{
		super.dispatchConfigurationChanged(config);
		// contentLayout is non-null only after createContentView, so updatePicker, which needs
		// pickerFrame, never runs before the views exist. Passing false keeps the hour and minute
		// already held in the fields.
		if (contentLayout != null)
		{
			Timestamp display = new Timestamp().setHour(hour).setMinute(minute);
			updatePicker(display, false);
		}
	}

	@Override
	public final void updateBackgroundColor()
	{
		super.updateBackgroundColor();
		updateColors();
		if (contentLayout != null)
		{
			Timestamp display = new Timestamp().setHour(hour).setMinute(minute);
			updatePicker(display, false);
		}
	}

	public final void updatePicker(Timestamp time, boolean saveInitialTime)
	{
		// Each call drops the old picker and builds a new one under the activity theme wrapper, so
		// a rebuilt picker matches the current theme and configuration.
		pickerFrame.removeAllViews();
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.Theme_RTMColumnActivity);
		timePicker = new TimePicker(themedContext);
		timePicker.setIs24HourView(RTMApplication.is24HourFormat);
		// setHour and setMinute exist from API 23 on; older platforms use the deprecated
		// setCurrentHour and setCurrentMinute.
		if (AppUtils.isMarshmallow)
		{
			timePicker.setHour(time.getHour());
			timePicker.setMinute(time.getMinute());
		}
		else
		{
			timePicker.setCurrentHour(time.getHour());
			timePicker.setCurrentMinute(time.getMinute());
		}
		if (saveInitialTime)
		{
			hour = time.getHour();
			minute = time.getMinute();
		}
		// Pre-Lollipop pickers get 10dp of extra top padding.
		if (!AppUtils.isLollipop)
			timePicker.setPadding(0, DisplayDimens.dp10, 0, 0);
		timePicker.setOnTimeChangedListener(this);
		pickerFrame.addView(timePicker, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// container.content always points at the current picker, which is replaced on every
		// rebuild.
		container.content = timePicker;
	}


	@Override
	public void onClick(View view)
	{
		if (view == okButton)
		{
			int chosenHour, chosenMinute;
			if (AppUtils.isMarshmallow)
			{
				chosenHour = timePicker.getHour();
				chosenMinute = timePicker.getMinute();
			}
			else
			{
				chosenHour = timePicker.getCurrentHour();
				chosenMinute = timePicker.getCurrentMinute();
			}
			if (dueDate != null) // Editing a date
			{
				// Apply time settings
				DateSettings settings = new DateSettings(dueDate);
				// Keeps the day of dueDate and sets its time to the picked hour and minute with
				// zero seconds and millis. For example, a dueDate at 09:15 with 14:30 picked gives
				// that same day at 14:30:00.000.
				settings.millis = settings.chronology.getDateTimeMillis(settings.millis, chosenHour, chosenMinute, 0, 0);
				long milliseconds = settings.millis;
				// The date result always marks the time as due and the date as present, alongside
				// the new millis under "dueDate".
				HashMap map = new HashMap<>(3);
				map.put("dueDate", milliseconds);
				map.put("isTimeDue", Boolean.TRUE);
				map.put("hasDate", Boolean.TRUE);
				notifyDelegate(map, true);
			}
			else // Editing just a time
			{
				HashMap map = new HashMap<>(2);
				// The time-only result carries just the picked hour and minute, under the keys
				// "hourOfDay" and "minuteOfHour".
				StringUtils.putTimeParts(chosenHour, map, "hourOfDay", chosenMinute, "minuteOfHour");
				notifyDelegate(map, true);
			}
		}
		else if (view == cancelButton)
		{
			// A null map tells the delegate the overlay was cancelled without a value.
			notifyDelegate(null, true);
		}
	}

	@Override
	public final void onTimeChanged(TimePicker view, int newHour, int newMinute)
	{
		// Tracking each change here means a picker rebuilt on rotation or a theme change shows the
		// time the user had reached.
		hour = newHour;
		minute = newMinute;
	}

	@Override
	public final void animateTransition(boolean show)
	{
		if (show)
		{
			// Showing slides the card up from one full card height below its place to its final
			// position over 250 ms; hiding runs the same move in reverse.
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			translate.setDuration(250);
			LinearLayout linear = (LinearLayout) container.rtmView;
			linear.startAnimation(translate);
		}
		else
		{
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			translate.setDuration(250);
			((LinearLayout) container.rtmView).startAnimation(translate);
		}

	}

	/**
	 * Removes any slide animation still attached to the card.
	 */
	@Override
	public final void clearAnimation()
	{
		((LinearLayout) container.rtmView).setAnimation(null);

	}

	public final void updateColors()
	{
		if (contentLayout != null)
		{
			// The old background is cleared before the shaped background with its 15dp radius is
			// applied again, so a colour change fully replaces it.
			contentLayout.setBackground(null);
			setOverlayBackground(contentLayout, DisplayDimens.scaleDpFloat(15f), R.drawable.aa_shape_timepicker_bg);
		}
		if (okButton != null)
			okButton.setTextColor(ThemeManager.colorFor(ThemeColor.link));
		if (cancelButton != null)
			cancelButton.setTextColor(ThemeManager.colorFor(ThemeColor.link));
	}


}
