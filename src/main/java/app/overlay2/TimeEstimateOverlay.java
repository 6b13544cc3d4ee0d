/*
 * Form cell for a time estimate that saves the value's name, not its value, under timeEstimate for
 * restoring, and returns null when nothing is set; TASKS_NONE is its empty text.
 */
package app.overlay2;

import android.content.Context;
import android.os.Bundle;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;

import app.list.QualeDexPicker;
import app.model.ItemBase;

public final class TimeEstimateOverlay extends FormCell {
	public final QualeDexPicker controller;
	
	public Bundle getRestoreBundle() {
		Bundle bundle = new Bundle();
		ItemBase item = getCurrentValue();
		if (item != null && item.getName() != null) {
			bundle.putString("timeEstimate", item.getName());
			return bundle;
		}
		return null;
	}
	
	public TimeEstimateOverlay(Context context, QualeDexPicker timeEstimateOverlay, RTMOverlayController controller) {
		super(context, timeEstimateOverlay, controller);
		this.controller = timeEstimateOverlay;
		setNoValueString(context.getString(R.string.TASKS_NONE));
	}
}
