/*
 * Builds the seven date rows once in the constructor and serves them to the cell list as choices.
 * The selection is replaced by setDate, by onItemSelected, or by the row getItemFromIntent makes
 * from DueDateController's result. createEditIntent and getItemFromIntent pass the date as
 * "dueDate" millis plus an "isTimeDue" flag, so both must keep the same keys. setStartDateMode
 * only switches the title between start and due date.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;

import app.model.ItemBase;
import app.model.TitledRow;
import app.ui.DueDateController;
import time.Timestamp;

import java.util.ArrayList;

/**
 * Due or start date choices: today, tomorrow and the five days after, each at the start of its
 * day. Mode 2 backs a task form's date cell, which edits the date in DueDateController; mode 3 is
 * smart add's list after ^ or ~, where a row inserts its lower-cased label.
 */
public final class DateFieldConfig extends CellListAdapter {
    public boolean startDateMode;

    public DateFieldConfig(int mode, ItemBase selected, Context context) {
        super(context, mode);
        this.selectedItem = selected;
        this.baseItems = new ArrayList(7);
        // weekday names are indexed by Calendar day, 1 (Sunday) to 7
        String[] weekdayNames = this.app.getHelper().getWeekdayNames();
        // Every row's date is midnight-based, which isSelectedItem relies on when it compares
        // millis exactly.
        Timestamp day = new Timestamp().atStartOfDay();
        for (int i = 0; i < 7; i++) {
            // The % 7 + 1 keeps the index within 1 to 7 for any non-negative weekday, for example
            // 7 becomes 1 and 6 becomes 7.
            String label = i == 0 ? context.getString(R.string.GENERAL_TODAY) : i == 1 ? context.getString(R.string.GENERAL_TOMORROW) : weekdayNames[day.getWeekday() % 7 + 1];
            TitledRow row = new TitledRow(label, label);
            row.date = day;
            row.value = day;
            this.baseItems.add(row);
            day = day.plusDays(1);
        }
        // Defaults the title to the due date name.
        setStartDateMode(false);
    }

    public void setStartDateMode(boolean startDateMode) {
        this.startDateMode = startDateMode;
        this.titleResId = startDateMode ? R.string.INTERFACE_TASK_PROPERTYNAME_DATESTART : R.string.INTERFACE_TASK_PROPERTYNAME_DATEDUE;
    }

    public void setDate(Timestamp date, boolean hasTime) {
        // A null date clears the selection, so no row is marked.
        this.selectedItem = date != null ? new TitledRow("", date, hasTime) : null;
    }

    @Override
    public final String getLabel(int position) {
        ItemBase item = resolveItem(position, false);
        // The header shows its subtitle, while rows give their lower-cased label, the text smart
        // add inserts.
        return item == this.headerItem ? this.headerItem.subtitle : item.getLabel().toLowerCase();
    }

    @Override
    public final boolean isSelectedItem(ItemBase item) {
        ItemBase selected = this.selectedItem;
        // The selected date is cut to the start of its day, so a 15:00 selection today still
        // matches the today row.
        return selected != null && selected.getValue() != null && item.getValue() != null
                && ((Timestamp) selected.getValue()).atStartOfDay().millis == ((Timestamp) item.getValue()).millis;
    }

    @Override
    public final String getItemTitle(ItemBase item) {
        return item != null && item.getValue() != null ? this.app.formatDate((Timestamp) item.getValue(), item.isTimeDue(), true) : null;
    }

    @Override
    public final Intent createEditIntent() {
        Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
        intent.putExtra("initClass", DueDateController.class);
        ItemBase selected = this.selectedItem;
        // Without a selected date the controller opens with no initBundle.
        if (selected != null && selected.getValue() != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("dueDate", ((Timestamp) selected.getValue()).millis);
            bundle.putBoolean("isTimeDue", selected.isTimeDue());
            intent.putExtra("initBundle", bundle);
        }
        return intent;
    }

    /**
     * The date DueDateController handed back, as a row holding it.
     */
    @Override
    public final ItemBase getItemFromIntent(Intent intent) {
        // The 0 default below is never used, because a missing "dueDate" returns null here.
        if (intent == null || !intent.hasExtra("dueDate")) {
            return null;
        }
        return new TitledRow("", new Timestamp(intent.getLongExtra("dueDate", 0)), intent.getBooleanExtra("isTimeDue", false));
    }

    @Override
    public final void onItemSelected(ItemBase item) {
        this.selectedItem = item;
    }
}
