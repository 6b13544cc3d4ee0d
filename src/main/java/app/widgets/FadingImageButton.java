/*
 * Image button that fades its image to about 30% when disabled. setEnabledNoAlpha changes the
 * enabled state and leaves alpha unchanged.
 */
package app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import app.qualedex.AppUtils;

public class FadingImageButton extends ImageButton implements View.OnLongClickListener {
	public FadingImageButton(Context context) {
		super(context);
	}

	/**
	 * Returning false leaves the long click unconsumed.
	 */
	@Override public final boolean onLongClick(View v) {
		return false;  // pass on event
	}

	@Override public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// The flag picks setImageAlpha or the int overload of setAlpha. 76 of 255 is about 30%.
		if (AppUtils.hasLocationFeature)
			this.setImageAlpha(enabled ? 255 : 76);  // 30% opacity 
		else
			this.setAlpha(enabled ? 255 : 76);  // 30% opacity 
			
	}
	
	public void setEnabledNoAlpha(boolean enabled) {
		super.setEnabled(enabled);
	}	
}
