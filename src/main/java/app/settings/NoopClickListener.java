/*
 * Dialog button listener that does nothing; its constructor ignores the given fragment.
 */
package app.settings;

import android.content.DialogInterface;

public final class NoopClickListener implements DialogInterface.OnClickListener {
	public NoopClickListener(MessageDialogFragment dialog) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
