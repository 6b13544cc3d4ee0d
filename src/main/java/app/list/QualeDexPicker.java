/*
 * Offers a list of preset choices for one of two task properties, chosen by pickerType: 1 builds a
 * time-estimate list, and other values build a repeat list. Estimate rows carry a minute count as
 * a string value, and repeat rows carry a two-element list of a recurrence rule string and a
 * Boolean. createEditIntent opens an editor screen for a custom choice, and getItemFromIntent and
 * getSelectionFromIntent read that choice back from the result intent. onItemSelected passes a
 * chosen item to addCustomValue or addCustomRule, which add it as a row at index 0 unless an equal
 * preset exists. selectedOption remembers that inserted row so the next custom choice replaces it.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.datetime.RecurrenceParser;
import app.qualedex.AppUtils;
import app.model.ItemBase;
import app.model.TitledRow;
import app.ui.RepeatRuleEditor;
import app.ui.TimePickerOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class QualeDexPicker extends CellListAdapter {
    // The constructor builds the time estimate list for 1; the other methods treat 0 as the repeat picker.
    public final int pickerType;
    public TitledRow selectedOption;

    /**
     * Static caches shared by every instance; each bitmap is decoded only while its field is still
     * null, using the resources of whichever context gets there first.
     */
    public static Bitmap repeatIcon;
    public static Bitmap timeIcon;

    public QualeDexPicker(Context context, int mode, int pickerType) {
        super(context, mode);
        this.pickerType = pickerType;
        if (pickerType == 1) {
            if (timeIcon == null) {
                timeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qualedex_time);
            }
            this.defaultIcon = new BitmapDrawable(context.getResources(), timeIcon);
            this.iconTint = AppUtils.codeSeven;
            this.baseItems = new ArrayList<>(10);
            this.titleResId = R.string.INTERFACE_TASK_PROPERTYNAME_ESTIMATE;
            String fmt = context.getString(R.string.FORMAT_INTERVAL_MINUTES);
            // Each row's title is the formatted interval and its value is the minute count as a
            // string; for example, 15 gives value "15" and a title formatted from
            // FORMAT_INTERVAL_MINUTES with 15.
            this.baseItems.add(new TitledRow(String.format(fmt, 2), Integer.toString(2)));
            this.baseItems.add(new TitledRow(String.format(fmt, 5), Integer.toString(5)));
            this.baseItems.add(new TitledRow(String.format(fmt, 10), Integer.toString(10)));
            this.baseItems.add(new TitledRow(String.format(fmt, 15), Integer.toString(15)));
            this.baseItems.add(new TitledRow(String.format(fmt, 30), Integer.toString(30)));
            this.baseItems.add(new TitledRow(String.format(fmt, 45), Integer.toString(45)));
            this.baseItems.add(new TitledRow(context.getString(R.string.FORMAT_INTERVAL_HOUR), Integer.toString(60)));
            // The none row is the only estimate preset with a null value.
            this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_NONE), null));
            return;
        }
        if (repeatIcon == null) {
            repeatIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qualedex_repeat);
        }
        this.defaultIcon = new BitmapDrawable(context.getResources(), repeatIcon);
        this.iconTint = AppUtils.codeFive;
        this.titleResId = R.string.TASKS_REPEATS;
        this.baseItems = new ArrayList<>(10);
        // The Boolean tells every-style rows (true) from after-style rows (false); both groups use
        // the same four rule strings.
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_EVERY_DAY), AppUtils.listOf("FREQ=DAILY;INTERVAL=1", true)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_EVERY_WEEK), AppUtils.listOf("FREQ=WEEKLY;INTERVAL=1", true)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_EVERY_MONTH), AppUtils.listOf("FREQ=MONTHLY;INTERVAL=1", true)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_EVERY_YEAR), AppUtils.listOf("FREQ=YEARLY;INTERVAL=1", true)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_AFTER_DAY), AppUtils.listOf("FREQ=DAILY;INTERVAL=1", false)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_AFTER_WEEK), AppUtils.listOf("FREQ=WEEKLY;INTERVAL=1", false)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_AFTER_MONTH), AppUtils.listOf("FREQ=MONTHLY;INTERVAL=1", false)));
        this.baseItems.add(new TitledRow(context.getString(R.string.TASK_REPEAT_BASIC_AFTER_YEAR), AppUtils.listOf("FREQ=YEARLY;INTERVAL=1", false)));
        // The never row has a null value; addCustomRule skips it while scanning, and for the
        // repeat list isSelectedItem treats it as selected when selectedItem is null or has a null
        // value.
        this.baseItems.add(new TitledRow(context.getString(R.string.TASKS_NEVER), null));
    }

    @Override
    public final Intent createEditIntent() {
        // Any non-zero pickerType opens the time picker overlay with a bundle carrying pickerType
        // 1; 0 opens the repeat rule editor with no bundle.
        if (this.pickerType != 0) {
            Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
            intent.putExtra("initClass", TimePickerOverlay.class);
            Bundle b = AppUtils.makeBundle("pickerType", 1);
            intent.putExtra("initBundle", b);
            return intent;
        }
        Intent repeatIntent = new Intent(this.context, RTMEditControllerActivity.class);
        repeatIntent.putExtra("initClass", RepeatRuleEditor.class);
        return repeatIntent;
    }

    @Override
    public final ItemBase getItemFromIntent(Intent intent) {
        RTMApplication app = this.app;
        if (this.pickerType != 0) {
            if (intent == null) {
                return null;
            }
            // A missing timeEstimate extra defaults to 0, so such a result still yields a row with
            // value "0".
            int minutes = intent.getIntExtra("timeEstimate", 0);
            return new TitledRow(app.formatInterval(minutes), Integer.toString(minutes));
        }
        if (intent == null) {
            return null;
        }
        String rule = intent.getStringExtra("repeatRule");
        boolean every = intent.getBooleanExtra("repeatEvery", false);
        // The value is built in the same [rule, Boolean] shape as the presets, so addCustomRule,
        // getItemTitle and isSelectedItem can unpack it.
        return new TitledRow(app.formatRepeatRule(rule, every, true), AppUtils.listOf(rule, every));
    }

    @Override
    public final String getLabel(int position) {
        if (this.pickerType == 0) {
            // The header item is labelled by its subtitle; other rows use their title, which the
            // estimate branch below lower-cases.
            ItemBase i = resolveItem(position, false);
            TitledRow h = this.headerItem;
            if (i == h) {
                return h.subtitle;
            }
            return i.getValue() == null ? i.getTitle() : i.getTitle();
        }
        ItemBase item = resolveItem(position, false);
        TitledRow header = this.headerItem;
        if (item == header) {
            return header.subtitle;
        }
        return item.getValue() == null ? item.getTitle().toLowerCase() : item.getTitle().toLowerCase();
    }

    @Override
    public final int getHeaderCount() {
        // Both branches report one header row.
        if (this.pickerType == 0) {
            return 1;
        }
        return 1;
    }

    @Override
    public final void onItemSelected(ItemBase i) {
        // Estimate choices go through their label. Repeat choices unpack value index 0 as the rule
        // and index 1 as the Boolean, so a non-null item whose value is null or shaped differently
        // throws here.
        if (this.pickerType != 0) {
            if (i != null) {
                addCustomValue(i.getLabel());
                return;
            }
            return;
        }
        if (i != null) {
            ArrayList list = (ArrayList) i.getValue();
            String rrule = (String) list.get(0);
            boolean everyAfter = ((Boolean) list.get(1)).booleanValue();
            addCustomRule(rrule, everyAfter);
        }
    }

    @Override
    public final HashMap getNewItemInfo() {
        if (this.pickerType != 0) {
            HashMap info = new HashMap(4);
            info.put("iconName", "ic_qualedex_time");
            info.put("iconResource", R.drawable.ic_qualedex_time);
            info.put("title", this.context.getString(R.string.LIST_OVERLAY_PICK_ESTIMATE));
            return info;
        }
        HashMap repeatInfo = new HashMap(4);
        repeatInfo.put("iconName", "ic_qualedex_repeat");
        repeatInfo.put("iconResource", R.drawable.ic_qualedex_repeat);
        repeatInfo.put("title", this.context.getString(R.string.LIST_OVERLAY_PICK_REPEAT));
        return repeatInfo;
    }

    public void addCustomValue(String value) {
        ItemBase ti = null;
        if (value == null) {
            return;
        }
        // A custom row added earlier sits at index 0; it is dropped before the search, so this
        // method keeps at most one custom row in front.
        TitledRow titledRow = this.selectedOption;
        if (titledRow != null) {
            this.baseItems.remove(0);
            this.selectedOption = null;
        }
        Iterator it = this.baseItems.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ItemBase item = (ItemBase) it.next();
            // Labels are compared with equals; a value already offered by a row adds nothing, and
            // any earlier custom row stays removed.
            if (value.equals(item.getLabel())) {
                ti = item;
                break;
            }
        }
        if (ti != null) {
            return;
        }
        // Example: "90" adds a row titled formatInterval(90) with value "90" at index 0.
        // Non-numeric text makes parseInt throw; the exception is swallowed and nothing is added.
        try {
            int minutes = Integer.parseInt(value);
            this.selectedOption = new TitledRow(this.app.formatInterval(minutes), value);
            this.baseItems.add(0, this.selectedOption);
        } catch (Exception e) {
        }
    }

    public void addCustomRule(String rule, boolean repeatsFromCompletion) {
        String newCode = null;
        if (rule == null) {
            return;
        }
        // Same replacement rule as addCustomValue: the previous custom row at index 0 is removed
        // first.
        if (this.selectedOption != null) {
            this.baseItems.remove(0);
            this.selectedOption = null;
        }
        Iterator it = this.baseItems.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ItemBase i = (ItemBase) it.next();
            TitledRow ti = (TitledRow) i;
            // Rows with a null value are skipped. For the rest, the every/after flag must match
            // before sameRecurrence compares the rule strings, so an after-day rule never matches
            // the every-day preset.
            if (ti.value != null) {
                ArrayList list = (ArrayList) ti.value;
                String rruleCode = (String) list.get(0);
                boolean repeatEvery = ((Boolean) list.get(1)).booleanValue();
                if (repeatsFromCompletion == repeatEvery && RecurrenceParser.sameRecurrence(rruleCode, rule)) {
                    newCode = rruleCode;
                    break;
                }
            }
        }
        if (newCode != null) {
            return;
        }
        // No preset matched, so the rule is formatted, remembered in selectedOption and inserted
        // at index 0, where it is shown first.
        TitledRow titledRow = new TitledRow(this.app.formatRepeatRule(rule, repeatsFromCompletion, true), AppUtils.listOf(rule, repeatsFromCompletion));
        this.selectedOption = titledRow;
        this.baseItems.add(0, titledRow);
    }

    @Override
    public final HashMap getSelectionFromIntent(Intent intent) {
        HashMap result;
        // Only the raw extras are copied, with the same defaults as getItemFromIntent: 0 minutes
        // and false for repeatEvery. A null intent gives null.
        if (this.pickerType != 0) {
            if (intent != null) {
                result = new HashMap();
                result.put("timeEstimate", Integer.valueOf(intent.getIntExtra("timeEstimate", 0)));
            } else {
                result = null;
            }
            return result;
        }
        if (intent != null) {
            result = new HashMap();
            result.put("repeatRule", intent.getStringExtra("repeatRule"));
            result.put("repeatEvery", Boolean.valueOf(intent.getBooleanExtra("repeatEvery", false)));
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public final String getItemTitle(ItemBase i) {
        if (this.pickerType == 0) {
            // A null item or a null value, as on the never row, gives no title.
            if (i == null || i.getValue() == null) {
                return null;
            }
            ArrayList list = (ArrayList) i.getValue();
            String rruleCode = (String) list.get(0);
            boolean repeatEvery = ((Boolean) list.get(1)).booleanValue();
            return this.app.formatRepeatRule(rruleCode, repeatEvery, true);
        }
        if (i == null || i.getLabel() == null) {
            return null;
        }
        try {
            // Parsed in base 10; a non-numeric label lands in the catch and returns null.
            String described = this.app.formatInterval(Integer.parseInt(i.getLabel(), 10));
            return described;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final boolean isSelectedItem(ItemBase item) {
        if (this.pickerType == 0) {
            ItemBase itemBase = this.selectedItem;
            // A null-valued row counts as selected when nothing is selected, or when the selection
            // also has a null value.
            if (item.getValue() == null && itemBase == null) {
                return true;
            }
            if (item.getValue() == null && itemBase != null && itemBase.getValue() == null) {
                return true;
            }
            if (itemBase == null || itemBase.getValue() == null) {
                return false;
            }
            ArrayList list = (ArrayList) itemBase.getValue();
            String selRule = (String) list.get(0);
            boolean selRepeatEvery = ((Boolean) list.get(1)).booleanValue();
            // A selected rule without a ';' separator never matches. Example:
            // "FREQ=DAILY;INTERVAL=1" splits into 2 parts and goes on to the comparison, while
            // "FREQ=DAILY" splits into 1 and returns false.
            if (selRule.split(";").length < 2) {
                return false;
            }
            ArrayList itemValue = (ArrayList) item.getValue();
            // The every/after flags must agree before the rule strings are compared with
            // sameRecurrence.
            if (itemValue != null && ((Boolean) itemValue.get(1)).booleanValue() == selRepeatEvery) {
                return RecurrenceParser.sameRecurrence((String) itemValue.get(0), selRule);
            }
            return false;
        }
        ItemBase selected = this.selectedItem;
        // Estimate rows compare labels: a null label matches an empty selection or one whose label
        // is null; otherwise both labels must be non-null and equal. item itself must be non-null
        // in both branches.
        return (item.getLabel() == null && selected == null) || (item.getLabel() == null && selected != null && selected.getLabel() == null) || (selected != null && selected.getLabel() != null && item.getLabel() != null && item.getLabel().equals(selected.getLabel()));
    }
}
