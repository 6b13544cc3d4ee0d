/*
 * Form cell holding a Reminder and showing its describe() text, or an empty string when none is
 * set.
 */
package app.overlay2;

import android.content.Context;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;

import app.model.Contact;
import app.model.ItemBase;
import app.model.Reminder;
import app.ui.TaskEditForm;

public final class TextValueOverlay extends FormCell {
	public Reminder value;
	
	@Override
	public final void bindValue(Contact contact, ItemBase item) {
		setCurrentValue(item);
		if (value != null) {
			setTextOnlyValue(value.describe());
		} else {
			setTextOnlyValue("");
		}
	}
	
	@Override
	public ItemBase getCurrentValue() {
		return value;
	}
	
	public void setCurrentValue(ItemBase item) {
		// Any item that is not a Reminder makes this cast throw ClassCastException.
		value = (Reminder) item;
	}
	
	public TextValueOverlay(Context context, TaskEditForm overlay, RTMOverlayController controller) {
		super(context, overlay, controller);
	}
}
