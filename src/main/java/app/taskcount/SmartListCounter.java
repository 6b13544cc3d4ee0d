/*
 * On a background thread, counts the tasks matched by each smart list query with status:incomplete
 * added, pausing between lists. Each result and the final steps are posted to a handler as
 * CountEventTask events. Lists already counted are kept in a static map shared by all runs, so an
 * interrupted run leaves them recorded and the next run skips them. A run returns at once when the
 * shared lock cannot be acquired, and app must be set before the thread starts.
 */
package app.taskcount;

import android.os.Handler;

import app.filter.SearchQuery;
import com.zenderex.MobileRTM.RTMApplication;

import search.TaskFilter;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.tasks.AppDataSync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class SmartListCounter extends Thread {

	public final ConcurrentHashMap <String, String> queries;

	public static final Random rng = new Random();

	public static final AppDataSync lock = new AppDataSync(10);

	public static RTMApplication app = null;

	public static Handler handler = null;

	public static final ConcurrentHashMap <String, String> doneLists = new ConcurrentHashMap <> ();

	public SmartListCounter (HashMap <String, String> qry) {
		this.queries = new ConcurrentHashMap <> (qry);
	}

	@Override public final void run () {
		if (lock.tryAcquire() == false) return;

		boolean returnStatus = true, doReCount = false;

		final ConcurrentHashMap <String, String> qLists = SmartListCounter.doneLists;

		// Nonzero when an earlier run stopped before finishing; if this run then ends cleanly,
		// event 4 asks for a recount.
		final int previousCountOfDoneLists = qLists.size();
		final ConcurrentHashMap <String, String> mapQueries = this.queries;

		if (mapQueries != null && mapQueries.size() > 0) {
			try {
				Enumeration<String> keys = mapQueries.keys();
				ArrayList<String> list = new ArrayList<> (mapQueries.size());
				String temp;

				while (keys.hasMoreElements()) {
					temp = keys.nextElement();
					list.add(new String (temp));
				}

				Collection<String> coll = list;

				int n = coll.size();

				// Shuffles the list ids in place (Fisher–Yates), so lists are counted in random
				// order.
				while (n > 1) {
					int k = rng.nextInt(n);
					String obj = list.get(--n);
					list.set(n, list.get(k));
					list.set(k, obj);
				}

				final Integer offCode = AppUtils.offCode;
				final RTMApplication rtm = SmartListCounter.app;
				final boolean queryReportingOn = (rtm.getPreference(offCode, "source.smart_lists_display").equals(AppUtils.onCode));
				final boolean fastMode = DisplayDimens.sdkVersion >= android.os.Build.VERSION_CODES.KITKAT;

				long initVelocity;

				// The first pause is 4000 ms when there are 10 or more queries and the smart list
				// display preference is not onCode; otherwise it is 2000 ms.
				if ((mapQueries.size() >= 10) && (queryReportingOn == false)) {
					initVelocity = 2000L * 2;
				} else {
					initVelocity = 2000L;
				}

				Iterator <String> it = coll.iterator();
				String listId, queryParams;

				while (it.hasNext()) {
					if (isInterrupted()) {
						returnStatus = false;
						break;
					}

					listId = it.next();

					if (qLists.containsKey(listId))
						 continue;

					queryParams = mapQueries.get(listId);

					// An empty or "()" query counts all incomplete tasks; any other query is
					// wrapped, e.g. "tag:x" becomes "status:incomplete AND (tag:x)".
					if ((queryParams.length() <= 0) || (queryParams.equals("()"))) {
						queryParams = "status:incomplete";
					}
					else {
						queryParams = "status:incomplete AND (" + queryParams + ")";
					}

					SearchQuery arr = new SearchQuery(queryParams);
					TaskFilter fnr = new TaskFilter (app.tasksById, arr.terms, false);
					SmartListCounter.postEvent(1, fnr.search(true, true).size(), listId);
					// Recorded only after the count is posted, so an interruption during the pause
					// still leaves this list marked done.
					qLists.put(listId, listId);

					try {
						Thread.sleep(initVelocity);

						/* ------------------------------------------------------------------------------------------
						 * a pause longer than 2500 ms is followed by one of 2500 ms,
						 * later ones take 500 ms (1000 ms below KitKat)
						 * ------------------------------------------------------------------------------------------*/
						long nextVelocity = 2500L;

						// Trace: a 4000 ms start goes to 2500 ms, then 500 ms for each later pause
						// from KitKat on (1000 ms below it); a 2000 ms start goes straight to 500
						// ms.
						if (initVelocity <= 2500L) {
							if (fastMode) {
								nextVelocity = 500L;
							} else nextVelocity = 1000L;
						}

						initVelocity = nextVelocity;
					} catch (InterruptedException not) {
						returnStatus = false;
						break;
					}
				}

			} catch (Exception e) {
				AppUtils.logException("RTMTaskCountStage2", "stage 2 loop exception", e);
			}

			// The reload and save events are posted even after an interruption or a caught
			// exception.
			SmartListCounter.postEvent(2, 0, null);
			SmartListCounter.postEvent(3, 0, null);

			if (returnStatus) {
				if (previousCountOfDoneLists != 0) {
					doReCount = true;
				}

				// Only a run that was not interrupted clears the done lists, so the next run
				// counts every list again.
				qLists.clear();
			}
		}

		// Event 4 is posted even when there were no queries; that case gives cleanExit true and
		// recountOnExit false.
		SmartListCounter.postEvent(4, 0, AppUtils.makeBundle("cleanExit", returnStatus, "recountOnExit", doReCount));

		lock.tryRelease();
	}

	/**
	 * The event is dropped when app or handler is null.
	 */
	public static void postEvent(int event, int arg, Object obj) {
		final RTMApplication app = SmartListCounter.app;

		if (app != null) {
			Handler handler = SmartListCounter.handler;

			if (handler != null) {
				handler.post(new CountEventTask(event, arg, obj));
			}
		}
	}
}
