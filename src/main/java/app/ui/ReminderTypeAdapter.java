/*
 * Supplies the rows of a reminder-type choice list and the labels shown on them. loadItems reads
 * the ReminderForm flags to offer due-date or due-time rows and start-date or start-time rows,
 * each keyed by its type code as a string. selectValue stores a chosen type, amount and interval,
 * builds a label from the amount followed by the type name, and rebuilds the rows so that the
 * matching row shows this label.
 */
package app.ui;

import android.content.Context;

import com.zenderex.MobileRTM.R;

import app.list.CellListAdapter;
import app.model.Reminder;
import app.model.TitledRow;

public final class ReminderTypeAdapter extends CellListAdapter {
    public final ReminderForm settings;
    /**
     * -1 means no type is chosen; loadItems asks only for codes 0 to 7, so while this is -1 no row
     * shows selectedLabel.
     */
    public int selectedType = -1;
    public int selectedNumber = 0;
    public String selectedInterval = "";
    /**
     * This is not cleared on reset. It is only returned while selectedType equals the requested
     * type, and loadItems never asks for -1.
     */
    public String selectedLabel = null;

    public ReminderTypeAdapter(ReminderForm reminderform, Context context) {
        super(context, 2);
        // settings is assigned before loadItems runs, because loadItems reads its flags.
        this.settings = reminderform;
        this.titleResId = R.string.TASKS_WHEN;
        loadItems();
    }

    /**
     * Returns selectedLabel in place of the standard name only when useSelectedLabel is set and
     * type is the chosen type. Codes outside 0 to 7 give an empty string.
     */
    public final String getTypeLabel(int type, boolean useSelectedLabel) {
        if (useSelectedLabel && this.selectedType == type) {
            return this.selectedLabel;
        }
        if (type == 2) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_DUE_TIME);
        }
        if (type == 3) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_DUE_TIME);
        }
        if (type == 0) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_DUE_DATE);
        }
        if (type == 1) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_DUE_DATE);
        }
        if (type == 6) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_START_TIME);
        }
        if (type == 7) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_START_TIME);
        }
        if (type == 4) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_START_DATE);
        }
        if (type == 5) {
            return this.app.getString(R.string.INTERFACE_REMINDERS_TYPE_BEFORE_START_DATE);
        }
        return "";
    }

    public final void selectValue(int type, int number, String interval) {
        String amount;
        // Types that fail Reminder.isOdd clear the selection instead of building a label.
        if (!Reminder.isOdd(type)) {
            this.selectedType = -1;
            this.selectedNumber = 0;
            this.selectedInterval = "";
            // This returns without loadItems, so the rows keep the old label until the next
            // rebuild.
            return;
        }
        int singularRes;
        // Types for which isBeforeType holds count in minutes or hours, and all others in days or
        // weeks. Within each group, any interval other than "minutes" counts as hours, and any
        // interval other than "days" counts as weeks.
        if (Reminder.isBeforeType(type)) {
            singularRes = interval.equals("minutes") ? R.string.FORMAT_INTERVAL_MINUTE : R.string.FORMAT_INTERVAL_HOUR;
        } else {
            singularRes = interval.equals("days") ? R.string.FORMAT_INTERVAL_DAY : R.string.FORMAT_INTERVAL_WEEK;
        }
        int pluralRes;
        if (Reminder.isBeforeType(type)) {
            pluralRes = interval.equals("minutes") ? R.string.FORMAT_INTERVAL_MINUTES : R.string.FORMAT_INTERVAL_HOURS;
        } else {
            pluralRes = interval.equals("days") ? R.string.FORMAT_INTERVAL_DAYS : R.string.FORMAT_INTERVAL_WEEKS;
        }
        // A number of 1 uses the singular string as it is; any other number fills the plural
        // format, so 15 minutes formats the minutes string with 15.
        if (number == 1) {
            amount = this.app.getString(singularRes);
        } else {
            amount = String.format(this.app.getString(pluralRes), Integer.valueOf(number));
        }
        // getTypeLabel is called with false so the type's standard name is appended, not the
        // previous custom label.
        String label = amount + " " + getTypeLabel(type, false);
        this.selectedType = type;
        this.selectedNumber = number;
        this.selectedInterval = interval;
        this.selectedLabel = label;
        loadItems();
    }

    @Override // app.list.CellListAdapter
    public final void loadItems() {
        // Rows are rebuilt from scratch, at most four: two for the due part, then two for the
        // start part, or none when neither flag is set.
        this.baseItems.clear();
        if (this.settings.hasDueDate) {
            if (this.settings.isTimeDue) {
                // Keys are the type codes as strings; ReminderTypeOverlay finds rows by these
                // keys.
                this.baseItems.add(new TitledRow(getTypeLabel(2, true), "2"));
                this.baseItems.add(new TitledRow(getTypeLabel(3, true), "3"));
            } else {
                this.baseItems.add(new TitledRow(getTypeLabel(0, true), "0"));
                this.baseItems.add(new TitledRow(getTypeLabel(1, true), "1"));
            }
        }
        if (this.settings.isDateStarted) {
            if (this.settings.isStartTimeDue) {
                this.baseItems.add(new TitledRow(getTypeLabel(6, true), "6"));
                this.baseItems.add(new TitledRow(getTypeLabel(7, true), "7"));
                return;
            } else {
                this.baseItems.add(new TitledRow(getTypeLabel(4, true), "4"));
                this.baseItems.add(new TitledRow(getTypeLabel(5, true), "5"));
                return;
            }
        }
    }
}
