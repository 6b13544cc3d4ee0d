/*
 * Form cell for a due date that can save its value: getRestoreBundle stores the Timestamp's millis
 * and the isTimeDue flag, or returns null when there is no value.
 */
package app.overlay2;

import android.content.Context;
import android.os.Bundle;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;

import app.list.DateFieldConfig;
import app.model.ItemBase;
import time.Timestamp;

public final class DueDateOverlay extends FormCell {
	public final DateFieldConfig controller;
	
	public Bundle getRestoreBundle() {
		Bundle bundle = new Bundle();
		ItemBase item = getCurrentValue();
		if (item != null && item.getValue() != null) {
			bundle.putLong("dueDate", ((Timestamp) item.getValue()).millis);
			bundle.putBoolean("isTimeDue", item.isTimeDue());
			return bundle;
		}
		return null;
	}
	
	public DueDateOverlay(Context context, DateFieldConfig dueDateOverlay, RTMOverlayController controller) {
		super(context, dueDateOverlay, controller);
		this.controller = dueDateOverlay;
		// TASKS_NEVER is shown when the cell has no value.
		setNoValueString(context.getString(R.string.TASKS_NEVER));
	}
}
