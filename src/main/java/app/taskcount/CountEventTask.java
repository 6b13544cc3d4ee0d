/*
 * Carries out one step of a smart list count run on the thread of the handler it is posted to.
 * Depending on type, it stores one list's count, logs a reload of counts, saves the counts map, or
 * ends the run and reschedules the app's listener.
 */
package app.taskcount;

import android.os.Bundle;
import android.os.Handler;

import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppAction;
import app.qualedex.AppUtils;
import app.qualedex.SharedExecutors;

public final class CountEventTask implements Runnable {

	/**
	 * type selects the action in run; arg is read only by type 1.
	 */
	public final int type, arg;

	public final Object payload;

	public CountEventTask (int _type, int _arg, Object _payload) {
		this.type = _type;
		this.payload = _payload;
		this.arg = _arg;
	}

	@Override public final void run () {
		final Object payload = this.payload;
		final int type = this.type;

		// Type values with no case here do nothing.
		switch (type) {
			case 1:
				// Type 1 stores arg as the task count of the list whose id is the payload string.
				SmartListCounter.app.setListCount(this.arg, (String)payload, true);
				break;

			case 2:
				Bundle bundle = new Bundle();
				bundle.putInt("value", 0);
				bundle.putBoolean("countsOnly", true);

				SharedExecutors.pool.logEvent(bundle, "AppListViewReload");
				break;

			case 3:
				RTMApplication app = SmartListCounter.app;

				app.putPreference(AppUtils.objectToJson(app.countsMap), "device.task_counts");
				break;

			case 4:
				app = SmartListCounter.app;

				// Type 4 expects a Bundle payload carrying the cleanExit and recountOnExit flags.
				boolean hasFinished = ((Bundle)payload).getBoolean("cleanExit"), invokeRecouner = ((Bundle)payload).getBoolean("recountOnExit");

				app.syncThread = null;
				final AppAction listener = app.listenerC;
				final Handler handler = app.mainHandler;

				if (hasFinished) {
					if (RTMApplication.hasAppResumed)
							 RTMApplication.hasAppResumed = false;
					
					if (invokeRecouner) {
						if (handler != null) {
							// Removing the listener before posting it again leaves at most one
							// delayed run of it pending on this handler; that run fires after 1000
							// ms.
							handler.removeCallbacks(listener);
							handler.postDelayed(listener, 1000L);
						}
					} else {
						app.syncParams = null;
					}

					app.putPreference(null, "device.required_counts");

				} else {
					// After an interrupted run, the listener is rescheduled only while syncParams
					// is still set.
					if (app.syncParams != null) {
						if (handler != null) {
							handler.removeCallbacks(listener);
							handler.postDelayed(listener, 1000L);
						}
					}
				}

				break;
		}
	}
}
