/*
 * Forwards keyboard editor actions to the owning edit controller, treating every action id except
 * 7 as a back request and consuming it; id 7 is left unhandled.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	public final BaseEditController owner;

	public EditorActionHandler(final BaseEditController owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(final TextView cs, final int keyCode, final KeyEvent event) {
		final boolean handled = true;
		if (keyCode != 7) {
			this.owner.onBackRequested();
			return handled;
		}
		else {
			return false;
		}
	}
}
