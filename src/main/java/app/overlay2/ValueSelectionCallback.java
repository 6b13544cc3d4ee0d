/*
 * Receives the value picked for a form cell together with that cell.
 */
package app.overlay2;

import app.model.ItemBase;

public interface ValueSelectionCallback {
	void onValueSelected(FormCell cell, ItemBase value);
}
