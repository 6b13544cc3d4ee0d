/*
 * Form cell for a repeat rule. getRestoreBundle saves the value, a list with the rule string at
 * index 0 and a Boolean at index 1, as repeatRule and repeatEvery, or returns null when it is
 * unset.
 */
package app.overlay2;

import android.content.Context;
import android.os.Bundle;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;

import app.list.QualeDexPicker;
import app.model.ItemBase;

import java.util.ArrayList;

public final class RepeatOverlay extends FormCell {
	public final QualeDexPicker controller;
	
	public Bundle getRestoreBundle() {
		Bundle bundle = new Bundle();
		ItemBase item = getCurrentValue();
		if (item != null && item.getValue() != null) {
			ArrayList repeatData = (ArrayList) item.getValue();
			bundle.putString("repeatRule", (String) repeatData.get(0));
			bundle.putBoolean("repeatEvery", (Boolean) repeatData.get(1));
			return bundle;
		}
		return null;
	}
	
	public RepeatOverlay(Context context, QualeDexPicker repeatOverlay, RTMOverlayController controller) {
		super(context, repeatOverlay, controller);
		this.controller = repeatOverlay;
		// TASKS_NEVER is shown when the cell has no value.
		setNoValueString(context.getString(R.string.TASKS_NEVER));
	}
}
