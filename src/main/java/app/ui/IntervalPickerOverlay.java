/*
 * Single-choice overlay for reminder types that adds a second step for some types: a numeric count
 * field and a two-row unit list. Picking a type that Reminder.isOdd accepts reveals this panel; it
 * is prefilled from the type adapter's current choice or reset to the first unit. Other types are
 * passed straight to the FormCell stored by setItemSelectionListener. Done sends type, count and
 * unit to the delegate as a map.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.BaseListView;
import app.listdrag.ItemEventListener;
import app.listdrag.PlainRecyclerView;
import app.list.CellListAdapter;
import app.model.ItemBase;
import app.model.Reminder;
import app.model.TitledRow;
import app.overlay2.FormCell;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMSingleChoiceOverlay;
import com.zenderex.MobileRTM.R;

import java.util.ArrayList;

public final class IntervalPickerOverlay extends RTMSingleChoiceOverlay implements ItemEventListener, View.OnClickListener {
    /**
     * Supplies the context, the application strings and, through ShowKeyboardTask, the input
     * method service.
     */
    public final ReminderForm owner;
    public LinearLayout container = null;
    public FormEditText input = null;
    public View topDivider;
    public PlainRecyclerView list = null;
    public View bottomDivider;
    public TextView doneButton = null;
    /**
     * Holds the unit rows: minutes and hours, or days and weeks.
     */
    public CellListAdapter adapter2 = null;
    public FormCell listener = null;
    /**
     * The reminder type whose count is being entered, sent on Done.
     */
    public int selectedType = 0;
    /**
     * The value of the chosen unit row, such as "minutes" or "weeks".
     */
    public String selectedValue = "";

    public IntervalPickerOverlay(ReminderForm taskEditActivityOpener, Context context, ReminderTypeOverlay whenField) {
        super(context, whenField);
        this.owner = taskEditActivityOpener;
    }

    @Override
    public final ViewGroup createContentView() {
        ViewGroup view = super.createContentView();
        // The panel is built only on the first call and reused afterwards.
        if (this.container == null) {
            this.container = new LinearLayout(this.owner.context);
            this.container.setOrientation(1);
            this.input = new FormEditText(this.owner.context);
            this.input.setFocusable(true);
            this.input.setFocusableInTouchMode(true);
            this.input.setTextColor(-16752449);
            // Numeric input, and the length filter allows at most three digits, so counts run up
            // to 999.
            this.input.setInputType(2);
            this.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            // Done works only once a count is typed.
            this.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher also fires on programmatic setText, so resetting the field to ""
                    // disables Done and restoring a saved count enables it.
                    if (doneButton != null) doneButton.setEnabled(s.length() > 0);
                }
            });
            this.container.addView(this.input, -1, DisplayDimens.scaleIfNotMdpi(40));
            this.topDivider = new View(this.owner.context);
            this.container.addView(this.topDivider, -1, DisplayDimens.gridColumnScale);
            this.adapter2 = new CellListAdapter(context, 2);
            this.list = new PlainRecyclerView(context);
            this.list.setAdapter(this.adapter2);
            this.list.itemListener = this;
            this.container.addView(this.list.container, AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
            this.bottomDivider = new View(this.owner.context);
            this.container.addView(this.bottomDivider, -1, DisplayDimens.gridColumnScale);
            this.doneButton = new TextView(this.owner.context);
            this.doneButton.setGravity(17);
            this.doneButton.setMinimumHeight(DisplayDimens.scaleIfNotMdpi(48));
            this.doneButton.setText(R.string.GENERAL_DONE);
            this.doneButton.setTextSize(1, 13.0f);
            this.doneButton.setTypeface(Typeface.DEFAULT_BOLD);
            this.doneButton.setSingleLine();
            this.doneButton.setOnClickListener(this);
            this.container.addView(this.doneButton, -1, DisplayDimens.scaleIfNotMdpi(40));
            // The panel starts hidden and is shown only after a type with a count step is picked.
            this.container.setVisibility(8);
            this.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.tapCatcher.addView(this.container);
            applyTheme();
        }
        return view;
    }

    @Override
    public final void updateBackgroundColor() {
        super.updateBackgroundColor();
        applyTheme();
        // Assumes createContentView has already built the list and adapter2.
        this.list.setItemHighlight(R.drawable.aa_editing_cell_selection, -2500135);
        this.adapter2.notifyDataSetChanged();
    }

    @Override
    public final void setItemSelectionListener(FormCell fc) {
        // Item selections from the type list come to this overlay first; fc gets only those that
        // need no count.
        this.itemSelectionListener = this;
        this.listener = fc;
    }

    @Override
    public final int getTopPadding() {
        return DisplayDimens.scaleIfNotMdpi(24);
    }

    public final void applyTheme() {
        if (this.container != null) {
            this.container.setBackgroundColor(ThemeManager.colorFor(ThemeColor.singleChoiceOverlayBackground));
        }
        if (this.doneButton != null) {
            this.doneButton.setBackground(null);
            this.doneButton.setBackgroundResource(R.drawable.aa_editing_cell_selection);
            this.doneButton.setTextColor(ThemeManager.colorFor(ThemeColor.multiEditActionText));
        }
        if (this.list != null) {
            this.list.setListBackground(ThemeManager.colorFor(ThemeColor.singleChoiceOverlayBackground));
        }
        if (this.topDivider != null) {
            this.topDivider.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarSeparator));
        }
        if (this.bottomDivider != null) {
            this.bottomDivider.setBackgroundColor(ThemeManager.colorFor(ThemeColor.calendarSeparator));
        }
    }

    @Override
    public final void onItemClick(BaseListView baseListView, RecyclerView.ViewHolder viewHolder) {
        // A tap in the unit list selects that unit and redraws the rows so the highlight moves.
        if (baseListView == this.list) {
            int position = viewHolder.getPosition();
            CellListAdapter cellListAdapter = (CellListAdapter) baseListView.adapter;
            ItemBase item = (ItemBase) cellListAdapter.getItemAt(position);
            this.selectedValue = (String) item.getValue();
            cellListAdapter.setSelectedItem(item);
            cellListAdapter.notifyDataSetChanged();
        } else if (baseListView.adapter instanceof ReminderTypeAdapter) {
            ReminderTypeAdapter whenOptions = (ReminderTypeAdapter) baseListView.adapter;
            // The type adapter stores each row's value as a numeric string.
            int intValue = Integer.valueOf((String) whenOptions.resolveItem(viewHolder.getPosition(), false).getValue()).intValue();
            if (Reminder.isOdd(intValue)) {
                ItemBase titledRow;
                this.selectedType = intValue;
                ArrayList arrayList = new ArrayList();
                // Before types count in minutes or hours; other types count in days or weeks.
                if (Reminder.isBeforeType(intValue)) {
                    arrayList.add(new TitledRow(this.owner.application.getString(R.string.INTERFACE_REMINDER_MINUTES), "minutes"));
                    arrayList.add(new TitledRow(this.owner.application.getString(R.string.INTERFACE_REMINDER_HOURS), "hours"));
                } else {
                    arrayList.add(new TitledRow(this.owner.application.getString(R.string.INTERFACE_REMINDER_DAYS), "days"));
                    arrayList.add(new TitledRow(this.owner.application.getString(R.string.INTERFACE_REMINDER_WEEKS), "weeks"));
                }
                this.adapter2.filteredItems = arrayList;
                // Reopening the type that is already set restores its count and unit, for example
                // 15 and "hours"; any other type starts with an empty count and the first unit.
                if (whenOptions.selectedType == intValue) {
                    this.input.setText("" + whenOptions.selectedNumber);
                    titledRow = new TitledRow("", whenOptions.selectedInterval);
                    this.selectedValue = whenOptions.selectedInterval;
                } else {
                    titledRow = (ItemBase) this.adapter2.getItemAt(0);
                    this.input.setText("");
                    this.selectedValue = (String) titledRow.getValue();
                }
                this.adapter2.selectedItem = titledRow;
                this.adapter2.notifyDataSetChanged();
                this.container.setVisibility(0);
                // The short delay gives the newly visible panel time to lay out before focus and
                // the keyboard are requested.
                this.container.postDelayed(new ShowKeyboardTask(this), 75L);
                return;
            }
            // Relies on setItemSelectionListener having set listener.
            this.listener.onItemClick(baseListView, viewHolder);
        }
    }

    @Override
    public final void onItemLongClick(BaseListView baseListView, RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onClick(View view) {
        if (view == this.doneButton) {
            // The count is sent as the raw text of the field, not parsed to a number.
            notifyDelegate(AppUtils.mapOf("type", Integer.valueOf(this.selectedType), "number", this.input.getText().toString(), "interval", this.selectedValue), true);
        }
    }
}
