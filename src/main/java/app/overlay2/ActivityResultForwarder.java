/*
 * Passes activity results on to a FormCell, dropping the first argument so only the result code
 * and intent reach FormCell.onActivityResult.
 */
package app.overlay2;

import android.content.Intent;

import app.callbacks.ActivityResultListener;

public final class ActivityResultForwarder implements ActivityResultListener {
	public final FormCell overlay;
	
	@Override
	public final void onActivityResult(int result, int resultCode, Intent intent) {
		overlay.onActivityResult(resultCode, intent);
	}
	
	public ActivityResultForwarder(FormCell overlay) {
		this.overlay = overlay;
	}
}
