/*
 * Tallies tasks from app.tasksById into count maps, choosing by flag bits among lists, tags,
 * locations, due periods and contacts, and always builds per-parent subtask counts. It then posts
 * the table to the handler thread, where storeCounts merges it into app.countsMap and saves it as
 * JSON. A run returns at once when the shared lock cannot be acquired. The static app and handler
 * must be set before the thread starts. Tasks with postponedAt or reminderTime set are left out of
 * every count.
 */
package app.taskcount;

import android.os.Handler;

import com.zenderex.MobileRTM.RTMApplication;

import time.Timestamp;
import app.model.Task;
import app.model.TaskList;
import app.qualedex.AppUtils;
import app.qualedex.ItemMap;
import app.tasks.AppDataSync;
import text.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CountsCollector extends Thread {

	public static final AppDataSync lock = new AppDataSync(10);

	public static RTMApplication app = null;

	public static Handler handler = null;

	public final int flags;
	
	static final String	allListsKey		= "ALLTASKSID",
						allTagsKey		= "ALLTAGSID",
						allLocationsKey	= "ALLLOCATIONSID",
						tagListKey		= "0",
						allTasksKey		= "all",
						incompleteKey	= "incomplete";

	public CountsCollector (final int collect_flags) {
		this.flags = collect_flags;
	}

	@Override public final void run () {
		if (lock.tryAcquire() == false) return;

		// The lock is released here because the try/finally that releases it starts only after
		// this check.
		if (app.getCurrentContact() == null) {
			lock.tryRelease();
			return;
		}

		try {
		final int flags = this.flags;
		// Bit 0x02 selects lists, 0x04 tags, 0x08 locations, 0x10 due periods, 0x20 list names and
		// 0x40 contacts. For example, flags 0x16 collects list, tag and due counts.
		final boolean doListCounts	= ((flags & 2)		== 2),
					  doTagCounts	= ((flags & 4)		== 4),
					  doPlaceCounts	= ((flags & 8)		== 8),
					  doWeeklCounts	= ((flags & 0x10)	== 0x10),
					  doListNames	= ((flags & 0x20)	== 0x20),
					  doContCounts	= ((flags & 0x40)	== 0x40);

		final HashMap <String, Task> tasks = new HashMap <> (app.tasksById.size());
		final HashMap <String, Integer> seriesIncomplete= new HashMap <> (), listTaskCounts= new HashMap <> (), tagTaskCounts= new HashMap <> ();
		final HashMap <String, Integer> placeTaskCounts= new HashMap <> (), contTaskCounts= new HashMap <> (), subtaskCounts= new HashMap <> ();
		final Timestamp now = new Timestamp();
		// The boundaries are one, two and seven days after now.today(). A due date before
		// todayStart counts as due today, overdue dates included; one in [todayStart,
		// tomorrowStart) counts as due tomorrow.
		final long	todayStart			=  now.today().addDays(1).millis,
					tomorrowStart		=  now.today().addDays(2).millis,
					weekFromTodayStart	=  now.today().addDays(7).millis;
		int countDueToday = 0, countTomorrow = 0, countDueWeek = 0, countDueLater = 0, nIncomplete = 0;

		HashMap <String, String> listNames = null;

		if (doListNames)
			 listNames = new HashMap <> ();

		// Lists whose filter is null start at zero, so they appear in the list counts even when
		// empty. Lists with a filter supply names when list names are requested.
		for (final Map.Entry <String, TaskList> entry: ((Map <String, TaskList>) app.listCacheA).entrySet()) {
			String listid = entry.getKey();
			String listname = entry.getValue().filter;
			if (listname == null) {
				listTaskCounts.put(listid, 0);
			} else if (doListNames) {
				 listNames.put(listid, listname);
			}
		}

		Task task = null, inner_set_task = null;

		for (final Map.Entry <String, Task> mapEntry: ((Map <String, Task>) app.tasksById).entrySet()) {
			task = mapEntry.getValue();
			if (task == null)
				 continue;

			// Subtasks add to their parent's entry in subtaskCounts, while only top-level tasks
			// add to nIncomplete and to the list counts. Both kinds add to their series count.
			boolean hasIncompleteParent = (task.parentTaskId != null);

			if ((task.postponedAt != null) || (task.reminderTime != null)) {
				continue;
			}

			if (hasIncompleteParent) {
				Integer incompleteCount = subtaskCounts.get(task.parentTaskId);

				if (incompleteCount == null)
					 subtaskCounts.put(task.parentTaskId, 1);
				else subtaskCounts.put(task.parentTaskId, incompleteCount + 1);
			} else {
				nIncomplete += 1;
			}

			// Keyed by seriesId, so a later task of the same series replaces the earlier one as
			// the sample used by the tag and location walks.
			tasks.put(task.seriesId, task);

			String listid = task.listId;

			Integer taskCountForCurrentSeriesId = seriesIncomplete.get(task.seriesId);

			if (taskCountForCurrentSeriesId == null)
				 seriesIncomplete.put(task.seriesId, 1);
			else seriesIncomplete.put(task.seriesId, taskCountForCurrentSeriesId + 1);

			if ((doListCounts) && (hasIncompleteParent == false)) {
				Integer taskCountForCurrentListId = listTaskCounts.get(listid);
				if (taskCountForCurrentListId == null)
					 listTaskCounts.put(listid, 1);
				else listTaskCounts.put(listid, taskCountForCurrentListId + 1);
			}

			/* ---------------------------------------------------------------------------------------------------------------
			 * due counts (today, tomorrow, within a week) of tasks assigned to nobody or to the current user
			 * ---------------------------------------------------------------------------------------------------------------*/
			if ((doWeeklCounts) && (task.dueDate != null)) {
				String rby = task.repeatRule;

				// Only tasks whose repeatRule is null, or equals the current contact id ignoring
				// case, are counted by due period.
				if ((rby == null) || rby.equalsIgnoreCase(app.getCurrentContact().id)) {
					/* set when a parent falls due in the same period, so that the subtask is not counted again */
					boolean dueToday = false, dueWeek = false;

					long dueDate = task.dueDate.millis;

					// Walks every ancestor. A subtask skips the today and tomorrow counts when
					// some ancestor falls in the same bucket, and skips the week count when both
					// dates are before weekFromTodayStart. For example, a parent and subtask both
					// due tomorrow add only the parent to countTomorrow.
					if (hasIncompleteParent) {
						inner_set_task = task;

						while (inner_set_task != null) {
							if (inner_set_task.parentTaskId == null)
								 break;
							inner_set_task = (Task) app.tasksById.get(inner_set_task.parentTaskId);
							if ((inner_set_task != null) && (inner_set_task.dueDate != null)) {
								long parentDueDate = inner_set_task.dueDate.millis;

								if (((parentDueDate < todayStart) && (dueDate < todayStart))
										|| ((parentDueDate >= todayStart) && (parentDueDate < tomorrowStart)
											&& (dueDate >= todayStart) && (dueDate < tomorrowStart))) {
									dueToday = true;
								}
								if ((parentDueDate < weekFromTodayStart) && (dueDate < weekFromTodayStart))
									 dueWeek = true;
							}
						}
					}

					if (dueToday == false) {
						if (dueDate < todayStart) {
							countDueToday++;
						} else if (dueDate < tomorrowStart) {
							countTomorrow++;
						}
					}

					if ((dueWeek == false) && (dueDate < weekFromTodayStart))
						 countDueWeek++;
				}
			}

			/* ---------------------------------------------------------------------------------------------------------------
			 * now do assigned counts
			 * ---------------------------------------------------------------------------------------------------------------*/

			final String currentUserId = app.getCurrentContact().id;

			if (doContCounts) {
				// For tasks outside the default list, these continue statements skip contact
				// counting unless timeEstimate equals the current contact id and repeatRule names
				// someone else. This is the last step of the loop, so nothing else is skipped.
				if (task.listId.equals(app.getDefaultListId()) == false) {
					String txby = task.timeEstimate;

					if (txby == null)
						 continue;
					if (txby.equals(currentUserId) == false)
						 continue;

					String rby = task.repeatRule;

					if (rby != null && rby.equalsIgnoreCase(currentUserId) == false) {

					} else continue;
				}

				boolean parentHasEarlierAssignmentToCurrentUser = false;

				// Walks up the ancestors, stepping over those with a null repeatRule. It stops at
				// the first ancestor that has a repeatRule and a timeEstimate equal to the current
				// contact id ignoring case. The continue inside moves on to the next ancestor.
				if (hasIncompleteParent) {
					inner_set_task = task;
					do	{
						if (inner_set_task.parentTaskId == null) {
							break;
						}
						else {
							inner_set_task = (Task) app.tasksById.get(inner_set_task.parentTaskId);
							if (inner_set_task == null) {
								break;
							} else if (inner_set_task.repeatRule == null) {
								continue;
							} else if (inner_set_task.timeEstimate != null && inner_set_task.timeEstimate.equalsIgnoreCase(currentUserId)) {
								parentHasEarlierAssignmentToCurrentUser = true;
								break;
							}
						}
					} while(true);
				}

				String rby = task.repeatRule;

				// A task with a null repeatRule adds only to the total later stored as "given".
				// Any other task adds to its repeatRule's entry and to that total, unless the
				// matching ancestor was found.
				if (rby == null) {
					countDueLater += 1;
				} else if (parentHasEarlierAssignmentToCurrentUser == false) {
					Integer taskCountForContact = contTaskCounts.get(rby);

					if (taskCountForContact == null)
						 taskCountForContact = 1;
					else taskCountForContact += 1;

					countDueLater += 1;
					contTaskCounts.put(task.repeatRule, taskCountForContact);
				}
			}
		}

		if (doTagCounts) {
			int allTagsListCount = 0;
			HashMap <String, String> iteratedSeries = new HashMap <> ();

			// filterCache maps each filter id to a map whose keys are looked up as series ids.
			// Every filter starts at zero, even when its map is null.
			for (final Map.Entry <String, HashMap <String, String>> entryFC: ((Map <String, HashMap <String, String>>) app.filterCache).entrySet()) {
				String filterId = entryFC.getKey();
				HashMap <String, String> seriesIn = entryFC.getValue();

				tagTaskCounts.put(filterId, 0);

				if (seriesIn == null)
					 continue;

				HashSet <String> filterSet = new HashSet <> (seriesIn.keySet());
				Iterator <String> it = filterSet.iterator();

				while (it.hasNext()) {
					String tag = it.next();

					Integer subtaskCountsForTag = seriesIncomplete.get(tag);
					Task sampleSubtaskForTag = tasks.get(tag);
					boolean isTopmostParent = true;

					// A series counts toward this filter only when no ancestor of its sample task
					// has a seriesId in the same filter, so a tagged subtask under a tagged parent
					// is not counted twice. An ancestor missing from the cache ends the walk, and
					// the series counts as topmost.
					if ((subtaskCountsForTag == null) || (sampleSubtaskForTag == null) || (sampleSubtaskForTag.parentTaskId == null)) {
						isTopmostParent = true;
					} else do {
						if (sampleSubtaskForTag.parentTaskId == null) {
							isTopmostParent = true;
							break;
						}
						/* --------------------------------------------------------------------------------------
						 * walk up to a parent that carries the same tag
						 * --------------------------------------------------------------------------------------*/
						sampleSubtaskForTag = (Task) app.tasksById.get(sampleSubtaskForTag.parentTaskId);
						/* --------------------------------------------------------------------------------------
						 * no longer in cache
						 * --------------------------------------------------------------------------------------*/
						if (sampleSubtaskForTag == null) {
							isTopmostParent = true;
							break;
						}
						if (filterSet.contains(sampleSubtaskForTag.seriesId)) {
							isTopmostParent = false;
							break;
						}
					} while(true);

					/*---------------------------------------------------------------------------------------
					 * a subtask whose parent has the same tag is counted through that parent
					 * ---------------------------------------------------------------------------------------*/
					if ((subtaskCountsForTag != null) && isTopmostParent) {
						// iteratedSeries lets each series add to ALLTAGSID once. For example, a
						// series with 2 tasks in filters A and B adds 2 to A, 2 to B and 2 to
						// ALLTAGSID.
						if (iteratedSeries.get(tag) == null) {
							allTagsListCount += subtaskCountsForTag;
							iteratedSeries.put(tag, tag);
						}
						Integer tagTaskCount = tagTaskCounts.get(filterId);

						if (tagTaskCount != null)
							 subtaskCountsForTag += tagTaskCount;
						tagTaskCounts.put(filterId, subtaskCountsForTag);
					}
				}
			}

			tagTaskCounts.put(allTagsKey, allTagsListCount);
		}

		if (doPlaceCounts) {
			// Every key of app.filters starts at zero. The counts below are keyed by place name
			// from listCacheC, which maps series ids to place names.
			for (final Map.Entry <String, ?> arrayMap: ((Map <String, ?>) app.filters).entrySet()) {
				placeTaskCounts.put(arrayMap.getKey(), 0);
			}

			final ItemMap <String> placeList = app.listCacheC;

			for (Map.Entry <String, String> entry: placeList.entrySet()) {
				String seriesid = entry.getKey();
				String placename = entry.getValue();

				if (placename == null)
					 continue;

				Integer subtaskCountsForTag = seriesIncomplete.get(seriesid);
				Task sampleSubtaskForTag = tasks.get(seriesid);

				boolean isTopmostParent = true;

				if ((subtaskCountsForTag == null) || (sampleSubtaskForTag == null) || (sampleSubtaskForTag.parentTaskId == null)) {
					isTopmostParent = true;
				} else do {
					if (sampleSubtaskForTag.parentTaskId == null) {
						isTopmostParent = true;
						break;
					}
					/* --------------------------------------------------------------------------------------
					 * walk up to a parent that has the same location
					 * --------------------------------------------------------------------------------------*/
					sampleSubtaskForTag = (Task) app.tasksById.get(sampleSubtaskForTag.parentTaskId);

					/* --------------------------------------------------------------------------------------
					 * no longer in cache
					 * --------------------------------------------------------------------------------------*/
					if (sampleSubtaskForTag == null) {
						isTopmostParent = true;
						break;
					}
					// If an ancestor's series has the same place name, this series is counted
					// through that ancestor instead.
					if (placeList.contains(sampleSubtaskForTag.seriesId)
							&& placeList.get(sampleSubtaskForTag.seriesId).equals(placename)) {
						isTopmostParent = false;
						break;
					}
				} while(true);

				if ((subtaskCountsForTag != null) && isTopmostParent) {
					Integer placeTaskCount = placeTaskCounts.get(placename);

					if (placeTaskCount != null)
						subtaskCountsForTag += placeTaskCount;
					placeTaskCounts.put(placename, subtaskCountsForTag);
				}
			}

			// Sums every entry present so far, including the zero entries from app.filters, into
			// ALLLOCATIONSID.
			int allist = 0;

			for (Object obj: placeTaskCounts.values()) {
				Number num = (Number)obj;
				if (num != null)
					 allist += num.intValue();
			}

			placeTaskCounts.put(allLocationsKey, allist);
		}

		HashMap <String, Integer> weekdCounts;

		if (doWeeklCounts) {
			weekdCounts = new HashMap <> (7);
			// Keys "0" and "1" hold the today count (overdue included) and the tomorrow count;
			// keys "2" to "5" are always zero here.
			weekdCounts.put(tagListKey, countDueToday);
			weekdCounts.put("1", countTomorrow);
			weekdCounts.put("2", 0);
			weekdCounts.put("3", 0);
			weekdCounts.put("4", 0);
			weekdCounts.put("5", 0);
			StringUtils.putBoth(0, weekdCounts, "6", countDueWeek, allTasksKey);
		} else {
			weekdCounts = new HashMap <> (1);
		}

		HashMap <String, HashMap <String, Integer>> taskCountTable = new HashMap <String, HashMap <String, Integer>> ();
		HashMap <String, Integer> allTasksList = new HashMap <> (1);

		allTasksList.put(incompleteKey, nIncomplete);
		taskCountTable.put(incompleteKey, allTasksList);

		if (doListCounts) {
			/* for all lists */
			listTaskCounts.put(allListsKey, nIncomplete);
			// The lists map also stores nIncomplete under ALLTASKSID, the same total as the
			// "incomplete" entry.
			taskCountTable.put("lists", listTaskCounts);
		}

		if (doTagCounts) {
			taskCountTable.put("tags", tagTaskCounts);
		}

		if (doPlaceCounts) {
			taskCountTable.put("locations", placeTaskCounts);
		}

		if (doWeeklCounts) {
			taskCountTable.put("week", weekdCounts);
		}

		if (doContCounts) {
			contTaskCounts.put("given", countDueLater);
			taskCountTable.put("contacts", contTaskCounts);
		}

		// The subtasks entry is added whatever the flags are.
		taskCountTable.put("subtasks", subtaskCounts);

		// The counts are written on the handler thread, not here; if handler is null, this run's
		// results are dropped.
		if ((app != null) && (handler != null)) {
			handler.post(() -> storeCounts(taskCountTable));
		}

		if (doListNames) {
			if ((app != null) && (handler != null)) {
				final HashMap names = listNames;
				handler.post(() -> app.startSyncThread(names));
			}
		}

		} finally {
			// Released on every path after the contact check, exceptions included.
			lock.tryRelease();
		}
	}

	/**
	 * Runs on the handler's thread with the tallied counts.
	 */
	static void storeCounts(HashMap map) {
		// Bit 0x20 of pendingFlags is stored as 32 under "device.required_counts"; otherwise that
		// preference is cleared. Either way, pendingFlags is then reset to zero.
		if ((app.pendingFlags & 0x20) == 32) {
			app.putPreference(32, "device.required_counts");
		} else {
			app.putPreference(null, "device.required_counts");
		}
		app.pendingFlags = 0;
		if (app.countsMap == null) {
			app.countsMap = new ItemMap();
		}
		for (String s : (Set<String>) map.keySet()) {
			ItemMap itemMap = new ItemMap();
			// Categories other than subtasks and contacts are loaded into the ItemMap already in
			// countsMap when one exists, so that object is kept. Subtasks and contacts go into a
			// new ItemMap in the week map, so they are not part of the countsMap saved below.
			if (!s.equals("subtasks") && !s.equals("contacts")) {
				ItemMap existing = (ItemMap) app.countsMap.putIfAbsent(s, itemMap);
				if (existing != null) {
					itemMap = existing;
				}
				itemMap.load(AppUtils.getMap(s, map));
				continue;
			}
			itemMap.load(AppUtils.getMap(s, map));
			app.getWeekMap().put(s, itemMap);
		}
		// Logs the reload event with countsOnly set, then saves countsMap as JSON under
		// "device.task_counts".
		RTMApplication.logEvent(AppUtils.makeBundle("value", 0, "countsOnly", Boolean.TRUE), "AppListViewReload");
		app.putPreference(AppUtils.objectToJson(app.countsMap), "device.task_counts");
	}
}
