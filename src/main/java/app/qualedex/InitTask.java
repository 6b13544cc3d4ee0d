package app.qualedex;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.zenderex.MobileRTM.RTMApplication;

public final class InitTask implements Runnable {
	public final int kind;
	public InitTask(final int aKind) {
		super();
		this.kind = aKind;
	}

	@Override
	public final void run() {
		// Kind 0 logs the app-init event; any other kind has no visible effect.
		switch (this.kind) {
		case 0:
			RTMApplication.logEvent(null, "AppHasInit");
			break;
		default:
			// reads the static field; the value is unused
			final int count = AlarmManagerSchedulerBroadcastReceiver.a;
			break;
		}
	}
}
