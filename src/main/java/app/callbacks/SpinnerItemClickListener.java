package app.callbacks;

import app.ui.RTMSpinner;

/**
 * Told of every selection an RTMSpinner makes, with its position.
 */
public interface SpinnerItemClickListener {
	void onItemSelected(RTMSpinner spinner, int position);
}
