/*
 * Runnable that sends the "AppHasInit" event with no bundle when kind is 0; any other kind does
 * nothing.
 */
package app.qualedex;

import com.zenderex.MobileRTM.RTMApplication;

public final class InitTask implements Runnable {
	public final int kind;
	public InitTask(final int aKind) {
		super();
		this.kind = aKind;
	}

	@Override
	public final void run() {
		if (this.kind == 0) {
			RTMApplication.logEvent(null, "AppHasInit");
		}
	}
}
