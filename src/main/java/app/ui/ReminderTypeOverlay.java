/*
 * A form cell that opens an IntervalPickerOverlay to choose a reminder type, passes the picker's
 * result to the shared ReminderTypeAdapter, then binds and redraws the chosen row.
 */
package app.ui;

import android.content.Context;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSingleChoiceOverlay;

import java.util.HashMap;

import app.overlay2.FormCell;
import app.qualedex.AppUtils;

public final class ReminderTypeOverlay extends FormCell {
    public final ReminderForm settings;
    public final ReminderTypeAdapter typePicker;

    public ReminderTypeOverlay(ReminderForm reminderform, Context context, ReminderTypeAdapter reminderTypeAdapter, RTMOverlayController overlayController) {
        super(context, reminderTypeAdapter, overlayController);
        this.settings = reminderform;
        this.typePicker = reminderTypeAdapter;
    }

    @Override // app.overlay2.FormCell
    public final void onResult(RTMOverlayController overlayController, HashMap hashMap, boolean didCancel) {
        // The base handling and the keyboard hide run for every result, cancelled ones too; only a
        // non-null map changes the choice.
        super.onResult(overlayController, hashMap, didCancel);
        AppUtils.hideKeyboard(getOverlayController());
        if (hashMap != null) {
            // A missing type defaults to 0.
            int valueInt = AppUtils.getInt(hashMap, "type", 0);
            // number must be present and numeric, because Integer.valueOf throws
            // NumberFormatException on null or non-numeric text.
            String stringOrDefault = AppUtils.getStringOrDefault(hashMap, "number", null);
            String stringOrDefault2 = AppUtils.getStringOrDefault(hashMap, "interval", null);
            this.typePicker.selectValue(valueInt, Integer.valueOf(stringOrDefault).intValue(), stringOrDefault2);
            // The row is found by the type code as a string, matching the keys loadItems gives
            // each row. selectValue has already rebuilt the rows with the new label.
            bindValue(null, findValue(new StringBuilder().append(valueInt).toString()));
            this.typePicker.notifyDataSetChanged();
        }
    }

    @Override // app.overlay2.FormCell
    public final RTMSingleChoiceOverlay getInstanceOfOverlay() {
        return new IntervalPickerOverlay(this.settings, this.context, this);
    }
}
