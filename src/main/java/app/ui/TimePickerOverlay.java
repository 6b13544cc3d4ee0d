/*
 * Lets the user enter an amount and a unit, builds text of the form "<amount> <unit word>", and
 * has the application convert it. pickerType 1 turns it into a time estimate through getPosition,
 * and pickerType 2 into a postpone value through dayDifference. onContentReady builds either a
 * number field with round unit buttons or, when a plural label does not fit a button, an amount
 * spinner and a unit spinner; both layouts feed inputField and unit. Each edit or choice calls
 * updateSummary, which switches the unit labels between singular and plural and rewrites the
 * summary line. onBackRequested hands the value to the activity as an intent extra and closes the
 * form.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import layout.AnchoredLayoutParams;
import app.model.TitledRow;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.callbacks.SpinnerItemClickListener;
import app.style.ButtonStyleResolver;
import app.theme2.ThemeManager;
import time.Timestamp;
import app.ui.spinner.ItemArrayAdapter;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public final class TimePickerOverlay extends FormController implements SpinnerItemClickListener {

    /**
     * Width and height of each unit button. A plural label must measure less than this minus dp2
     * for the buttons to be used.
     */
    public static final int buttonSize = DisplayDimens.scaleIfNotMdpi(50);
    /**
     * 1 means a time estimate with units 1 and 2. 2 means a postpone interval with units 3 to 6.
     */
    public int pickerType;
    public TextView summaryView;
    public LinearLayout pickerLayout;
    public EditText inputField;
    /**
     * Allocated only when an init bundle is given. onContentReady, updateSummary and both
     * listeners use it without a null check.
     */
    public ArrayList<IntervalCircleView> buttons;
    /**
     * Type of the selected unit button. Unit 2 is parsed as a decimal, and all others are parsed
     * as integers.
     */
    public int unit;
    public RTMSpinner amountSpinner;
    public RTMSpinner unitSpinner;
    /**
     * Base date for the pickerType 2 summary. When it is null, the summary shows "--".
     */
    public Timestamp dueDate;

    public TimePickerOverlay(RTMEditControllerActivity editController, Bundle initBundle) {
        super(editController, initBundle);
        this.pickerType = 1;
        this.summaryView = null;
        this.pickerLayout = null;
        this.inputField = null;
        this.buttons = null;
        this.unit = 1;
        this.amountSpinner = null;
        this.unitSpinner = null;
        this.dueDate = null;
        this.pending = true;
        if (initBundle != null) {
            this.pickerType = initBundle.getInt("pickerType");
            this.buttons = new ArrayList<>(4);
            if (this.pickerType == 2) {
                // A stored value of 0 is treated as no due date.
                final long dueDate = initBundle.getLong("dueDate");
                if (dueDate != 0) {
                    this.dueDate = new Timestamp(dueDate);
                }
            }
        }
    }

    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final String getTitle() {
        // pickerType 1 shows the pick-time title, and any other type shows the interval title.
        return this.context.getString(this.pickerType == 1 ? R.string.LIST_OVERLAY_PICK_TIME : R.string.LIST_OVERLAY_PICK_INTERNVAL);
    }

    @Override
    public final void onBackRequested() {
        // A time estimate is sent only when positive. A postpone value is always sent, even 0 or
        // negative. Both paths close the form afterwards.
        if (pickerType == 1) {
            final int selectedValue = this.getSelectedValue();
            if (selectedValue > 0) {
                final Intent setIntent = new Intent();
                setIntent.putExtra("timeEstimate", selectedValue);
                this.getActivity2().handleIntent(setIntent);
            }
        } else {
            final int selectedValue = this.getSelectedValue();
            final Intent setIntent = new Intent();
            setIntent.putExtra("sPostponed", selectedValue);
            this.getActivity2().handleIntent(setIntent);
        }
        this.closeForm();
    }

    @Override
    public final void applyTheme() {
        // Each view is recoloured only once it exists, so this also works before onContentReady.
        // The buttons are invalidated so they redraw with the new stroke and text colours.
        super.applyTheme();
        if (this.summaryView != null) {
            this.summaryView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarFullDateLabelBackground));
        }
        if (this.buttons != null) {
            for (final IntervalCircleView intervalCircleView : this.buttons) {
                intervalCircleView.strokeColor = ThemeManager.colorFor(ThemeColor.pickerButtonPrimary);
                intervalCircleView.textColor = ThemeManager.colorFor(ThemeColor.pickerButtonTextPrimary);
                intervalCircleView.selectedTextColor = ThemeManager.colorFor(ThemeColor.pickerButtonTextSelected);
                intervalCircleView.invalidate();
            }
        }
        if (this.inputField != null) {
            this.inputField.setTextColor(ThemeManager.colorFor(ThemeColor.editFormTextColour));
        }
    }

    public final IntervalCircleView createButton(final int type) {
        // The type decides the button's labels and becomes unit when the button is clicked. The
        // button is square at buttonSize with a dp7 left margin, and its clicks go to
        // onClick(View).
        final IntervalCircleView view = new IntervalCircleView(this.context, type);
        view.setOnClickListener((View.OnClickListener) this);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TimePickerOverlay.buttonSize, TimePickerOverlay.buttonSize);
        layoutParams.setMargins(DisplayDimens.dp7, 0, 0, 0);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Unit 2 text is parsed as a float, with unparsable text read as 0. Other units are parsed as
     * an int, and empty text gives 0. The unit word comes from styleIndex(unit): indexes 0 to 5
     * give minute through year, and any other index gives an empty word. A float prints with a
     * decimal, so "2" in unit 2 becomes "2.0 " followed by the word.
     */
    public final int getSelectedValue() {
        final String string = this.inputField.getText().toString();
        int int1 = 0;
        if (this.unit != 2 && string != null && string.length() > 0) {
            int1 = Integer.valueOf(string);
        }
        float float1 = 0.0f;
        if (this.unit == 2 && string != null && string.length() > 0) {
            try {
                float1 = Float.valueOf(string);
            } catch (NumberFormatException e) {
                float1 = 0.0f;
            }
        }
        String s = null;
        switch (ButtonStyleResolver.styleIndex(this.unit)) {
            default: {
                s = "";
                break;
            }
            case 0: {
                s = "minute";
                break;
            }
            case 1: {
                s = "hour";
                break;
            }
            case 2: {
                s = "day";
                break;
            }
            case 3: {
                s = "week";
                break;
            }
            case 4: {
                s = "month";
                break;
            }
            case 5: {
                s = "year";
                break;
            }
        }
        String s2;
        if (this.unit == 2) {
            s2 = float1 + " " + s;
        } else {
            s2 = int1 + " " + s;
        }
        // pickerType 1 converts the text with getPosition, and any other type converts it with
        // dayDifference.
        if (this.pickerType == 1) {
            return this.application.getPosition(s2);
        }
        return this.application.dayDifference(s2);
    }

    public final void updateSummary() {
        // -1 stands for empty or absent input and keeps the summary at "--".
        int int1 = -1;
        boolean b = true;
        if (this.inputField != null) {
            final String string = this.inputField.getText().toString();
            if (this.unit != 2) {
                if (string != null && string.length() > 0) {
                    int1 = Integer.valueOf(string);
                }
                // Integer amounts are singular only for "1" or empty text, so "0" and "5" read as
                // plural. For unit 2, only a value above 1 is plural, so "1.5" is plural and "0.5"
                // is singular.
                if (int1 != 1 && int1 >= 0) {
                    b = false;
                }
            } else {
                float float1 = -1.0f;
                if (string != null && string.length() > 0) {
                    try {
                        float1 = (float)Float.valueOf(string);
                    } catch (NumberFormatException e) {
                        float1 = -1.0f;
                    }
                }
                if (float1 > 1.0f) {
                    b = false;
                }
            }
        }
        final Iterator<IntervalCircleView> iterator = this.buttons.iterator();
        while (iterator.hasNext()) {
            final IntervalCircleView intervalCircleView = iterator.next();
            if (b) {
                intervalCircleView.label = intervalCircleView.singularLabel;
            }
            else {
                intervalCircleView.label = intervalCircleView.pluralLabel;
            }
            intervalCircleView.invalidate();
        }
        if (this.pickerType == 1) {
            // Unit 1 counts minutes directly. Other time units go through getSelectedValue and
            // formatInterval, and a non-positive result shows "--".
            if (this.unit == 1) {
                if (int1 <= 0) {
                    this.summaryView.setText((CharSequence)"--");
                }
                else if (int1 == 1) {
                    this.summaryView.setText(R.string.FORMAT_INTERVAL_MINUTE);
                }
                else {
                    this.summaryView.setText((CharSequence)String.format(this.context.getString(R.string.FORMAT_INTERVAL_MINUTES), new Object[] { int1 }));
                }
            }
            else {
                final int selectedValue = this.getSelectedValue();
                if (selectedValue > 0) {
                    this.summaryView.setText((CharSequence)this.application.formatInterval(selectedValue));
                }
                else {
                    this.summaryView.setText((CharSequence)"--");
                }
            }
        }
        else if (this.pickerType == 2) {
            if (int1 <= 0) {
                this.summaryView.setText((CharSequence)"--");
            }
            else if (this.dueDate != null) {
                Timestamp s = null;
                if (this.unit == 4) {
                    if (int1 != 0) {
                        s = this.dueDate.withMillis(this.dueDate.chronology.weeks().add(this.dueDate.millis, int1));
                    }
                    else {
                        s = this.dueDate;
                    }
                }
                else if (this.unit == 5) {
                    if (int1 != 0) {
                        s = this.dueDate.withMillis(this.dueDate.chronology.months().add(this.dueDate.millis, int1));
                    }
                    else {
                        s = this.dueDate;
                    }
                }
                else if (this.unit == 6) {
                    if (int1 != 0) {
                        s = this.dueDate.withMillis(this.dueDate.chronology.years().add(this.dueDate.millis, int1));
                    }
                    else {
                        s = this.dueDate;
                    }
                }
                else {
                    s = this.dueDate.plusDays(int1);
                }
                // A result earlier than application.baseMillis is replaced by getFilterQuery() set
                // to the due date's hour and minute.
                if (s.millis < this.application.baseMillis) {
                    s = this.application.getFilterQuery().withHourOfDay(this.dueDate.getHourOfDay()).withMinuteOfHour(this.dueDate.getMinuteOfHour());
                }
                this.summaryView.setText((CharSequence)DateFormat.format((CharSequence)this.application.getString(R.string.FORMAT_CALENDAR_FULL_DATE), s.toDate()).toString());
            }
            else {
                this.summaryView.setText((CharSequence)"--");
            }
        }
    }

    @Override
    public final void onItemSelected(final RTMSpinner rtmSpinner, final int n) {
        // The amount spinner copies its chosen label into inputField. The unit spinner's position
        // indexes buttons, whose order matches the unit rows, and takes that button's type as the
        // unit.
        if (rtmSpinner == this.amountSpinner) {
            final TitledRow titledRow = (TitledRow)this.amountSpinner.getItemAtPosition(n);
            this.inputField.setText((CharSequence)titledRow.label);
            this.updateSummary();
        }
        else if (rtmSpinner == this.unitSpinner) {
            this.unit = this.buttons.get(n).type;
            this.updateSummary();
        }
    }

    @Override
    public final void onContentReady(final RTMViewGroup rtmViewGroup) {
        rtmViewGroup.setPadding(0, 0, 0, 0);
        (this.summaryView = new TextView(this.context)).setGravity(Gravity.CENTER);
        this.summaryView.setTextColor(Color.WHITE);
        this.summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
        rtmViewGroup.addView((View)this.summaryView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.scaleToPx(32.5f));
        final ArrayList<IntervalCircleView> buttons = this.buttons;
        // A time estimate offers units 1 and 2, and an interval offers units 3 to 6. The buttons
        // are created in both layouts, because the spinner layout reads their types and labels.
        if (this.pickerType == 1) {
            buttons.add(this.createButton(1));
            buttons.add(this.createButton(2));
        }
        else {
            buttons.add(this.createButton(3));
            buttons.add(this.createButton(4));
            buttons.add(this.createButton(5));
            buttons.add(this.createButton(6));
        }
        // Spinners replace the buttons when a plural unit label does not fit inside a button.
        boolean labelTooWide = false;
        for (final IntervalCircleView intervalCircleView : buttons) {
            // A label is too wide when its measured width is at least buttonSize minus dp2. One
            // such label switches the whole picker to spinners.
            if (!(intervalCircleView.paint.measureText(intervalCircleView.pluralLabel) < TimePickerOverlay.buttonSize - DisplayDimens.dp2)) {
                labelTooWide = true;
                break;
            }
        }
        this.inputField = new EditText(this.context);
        if (labelTooWide) {
            // The amount starts at "1", which is the first of the spinner's amounts 1 to 99.
            this.inputField.setText((CharSequence)"1");
            final LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.amountSpinner = new RTMSpinner(this.context);
            final ArrayAdapter itemArrayAdapter = new ItemArrayAdapter(this.context, android.R.layout.simple_spinner_item);
            itemArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (int i = 1; i < 100; ++i) {
                itemArrayAdapter.add(new TitledRow("" + i, "" + i));
            }
            this.amountSpinner.setAdapter(itemArrayAdapter);
            this.amountSpinner.setOnRTMSpinnerItemClick(this);
            this.unitSpinner = new RTMSpinner(this.context);
            final ArrayAdapter itemArrayAdapter2 = new ItemArrayAdapter(this.context, android.R.layout.simple_spinner_item);
            itemArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            int n = 0;
            for (final IntervalCircleView next : buttons) {
                final int n2 = n + 1;
                // Each unit row shows the singular label and holds its position as its value, so
                // row n matches buttons.get(n).
                itemArrayAdapter2.add(new TitledRow(this.context.getString(IntervalCircleView.getSingularResId(next.type)), Integer.valueOf(n)));
                n = n2;
            }
            this.unitSpinner.setAdapter(itemArrayAdapter2);
            this.unitSpinner.setOnRTMSpinnerItemClick(this);
            // The amount spinner is 60 scaled wide, and the unit spinner takes the rest of the
            // row.
            linearLayout.addView((View)this.amountSpinner, DisplayDimens.scaleIfNotMdpi(60), ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.addView((View)this.unitSpinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rtmViewGroup.addView((View)linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            (this.pickerLayout = new LinearLayout(this.context)).setOrientation(LinearLayout.HORIZONTAL);
            // Weighted empty views on both sides centre the field and buttons in the row.
            this.pickerLayout.addView(new View(this.context), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            this.inputField.setMinimumWidth(DisplayDimens.scaleIfNotMdpi(40));
            // Digits only.
            this.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.inputField.setPadding(0, 0, DisplayDimens.dp5, 0);
            this.inputField.setGravity(Gravity.CENTER);
            if (!AppUtils.isLollipop) {
                this.inputField.setBackgroundResource(R.drawable.textfield_default_mtrl);
            }
            // The summary follows the typed amount.
            this.inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    updateSummary();
                }
            });
            // The length cap allows up to 9999 for a time estimate and 999 for an interval.
            this.inputField.setFilters(new InputFilter[] { (InputFilter)new InputFilter.LengthFilter((this.pickerType == 1) ? 4 : 3) });
            this.pickerLayout.addView((View)this.inputField, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            for (final IntervalCircleView intervalCircleView : buttons) {
                this.pickerLayout.addView(intervalCircleView);
            }
            // Clicking the first button makes it the starting unit and sets the field's input
            // type. This must come after inputField is created, because onClick reads it.
            this.onClick(buttons.get(0));
            this.pickerLayout.addView(new View(this.context), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            final AnchoredLayoutParams layoutParams = new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TimePickerOverlay.buttonSize);
            ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, DisplayDimens.dp10, 0, 0);
            rtmViewGroup.addView((View)this.pickerLayout, (ViewGroup.LayoutParams)layoutParams);
            this.updateSummary();
        }
        // This also runs in the spinner layout, so both layouts start with a summary.
        this.updateSummary();
    }

    @Override
    public final void onClick(final View view) {
        if (view instanceof IntervalCircleView) {
            // Every button is deselected, and only the clicked one is selected again and sets
            // unit.
            final Iterator<IntervalCircleView> iterator = this.buttons.iterator();
            while (iterator.hasNext()) {
                final IntervalCircleView intervalCircleView = iterator.next();
                intervalCircleView.setSelected(false);
                if (intervalCircleView != view) {
                    continue;
                }
                this.unit = intervalCircleView.type;
                intervalCircleView.setSelected(true);
            }
            if (this.pickerType == 1) {
                // Unit 2 accepts a fraction. Moving to another unit removes dots, so "1.5"
                // becomes "15".
                if (this.unit == 2) {
                    this.inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                else {
                    this.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    final String string = this.inputField.getText().toString();
                    this.inputField.setText((CharSequence)string.replace(".", ""));
                }
            }
            // The cursor is moved to the end, because setText may have replaced the text.
            this.inputField.setSelection(this.inputField.getText().length());
            this.updateSummary();
        }
    }
}
