/*
 * Turns free-form smart-add text into task suggestions and tasks. parse tokenizes the text being
 * typed, records which field kinds are already present in seenSymbols, stores the last token and
 * its prefix, and returns one of the shared picker adapters, refilled for that token, or null.
 * addTask runs the full parser over a finished name, merges the parsed attributes into the
 * caller's result map, and resolves list, dates, priority, estimate, location, repeat and assignee
 * from parsed values, caller values, preferences and defaults. It then builds the task and
 * attaches tags, location and note by its series id. All pickers and the token state are static,
 * so every caller sees the result of the latest parse.
 */
package app.qualedex;

import android.widget.Toast;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.list.CellListAdapter;
import app.list.CombinedListAdapter;
import app.list.DateFieldConfig;
import app.list.QualeDexPicker;
import app.list.TagAdapter;
import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.Task;
import app.model.TaskList;
import app.model.TitledRow;
import app.recurrence.SortComparator;
import app.tasks.AppDataSync;
import app.ui.ListPickerAdapter;
import app.ui.PickerOverlayAdapter;
import app.ui.TaskEditForm;
import app.ui.UndoToastView;
import database.ApplicationHolder;
import time.Timestamp;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Smart add: parse picks the suggestions for the token being typed, addTask turns the typed text
 * into a task.
 */
public abstract class QualeDex {

	/**
	 * Each picker is one shared instance built once in the static block. parse clears its
	 * filteredItems or headerItem before refilling them, so a returned adapter reflects only the
	 * latest input.
	 */
	public static final DateFieldConfig dateConfig;
	public static QualeDexPicker picker;
	public static ListPickerAdapter listPicker;
	public static QualeDexPicker secondPicker;
	public static final PickerOverlayAdapter contactPicker;
	public static final ListPickerAdapter locationField;
	public static final TagAdapter tagAdapter;
	public static final app.list.ListPickerAdapter listAdapter;
	public static final CombinedListAdapter combinedAdapter;
	/**
	 * Last token from the latest parse that found tokens. Element 0 is its text including the
	 * prefix character, and element 1 is its partial flag.
	 */
	public static ArrayList currentToken;
	// Which smart-add fields already have a value: due, start, priority, list, repeat, location, estimate, assignee.
	public static final ArrayList seenSymbols;
	/**
	 * Starts as 'z' until a parse call with tokens stores the real first character of its last
	 * token.
	 */
	public static char lastPrefix;
	public static final RTMApplication app;

	/**
	 * Word separators for matchesPrefix: whitespace, period, comma, colon, underscore, slash and
	 * hyphen.
	 */
	public static final Pattern SEPARATOR_PATTERN;

	static {
		// RTMApplication.instance is read once, when the class is first loaded. Every picker and
		// the app field keep whatever instance was set at that moment.
		lastPrefix = 'z';
		currentToken = null;
		app = RTMApplication.instance;
		dateConfig = new DateFieldConfig(3, null, RTMApplication.instance);
		picker = new QualeDexPicker(RTMApplication.instance, 3, 1);
		listPicker = new ListPickerAdapter(RTMApplication.instance, 3, 2);
		secondPicker = new QualeDexPicker(RTMApplication.instance, 3, 0);
		contactPicker = new PickerOverlayAdapter(3, null, RTMApplication.instance);
		locationField = new ListPickerAdapter(RTMApplication.instance, 3, 1);
		tagAdapter = new TagAdapter(RTMApplication.instance, 3);
		listAdapter = new app.list.ListPickerAdapter(RTMApplication.instance, 3);
		combinedAdapter = new CombinedListAdapter(RTMApplication.instance);
		seenSymbols = new ArrayList(8);
		SEPARATOR_PATTERN = Pattern.compile("[\\s.,:_/\\-]");
	}

	/**
	 * Builds the lookup key for a name, for example "Work" gives _"work". parse builds token keys
	 * as "_" plus the lowercased text after the prefix. A token therefore matches a name only when
	 * that text is the name wrapped in double quotes.
	 */
	public static String toKey(final String text) {
		final StringBuilder sb = new StringBuilder(6 + text.length());
		sb.append("_\"").append(text.toLowerCase()).append('\"');
		return sb.toString();
	}

	/**
	 * Reads the token stored by the last parse call that had tokens. It is null only before
	 * the first such call.
	 */
	public static String currentToken() {
		if (QualeDex.currentToken != null) {
			return (String) QualeDex.currentToken.get(0);
		}
		return null;
	}

	/**
	 * Returns null for a null or empty name. Otherwise parses the name, writes the parsed
	 * attributes into qualeDexResult, builds the task, then applies tags, location and note.
	 */
	public static Task addTask(final HashMap values, HashMap qualeDexResult, final int source, final boolean notify) {
		String name = (String) values.get("name");
		if (name == null || name.equals("") || name.length() <= 0) {
			return null;
		}
		// The caller's list id is resolved here so that the list comparisons below use the
		// resolved form.
		String listId = QualeDex.app.resolveAlias((String) values.get("listId"));
		// Index 1 of the result holds name, due text, parsed due, start text and parsed start, and
		// index 2 holds the attribute list. When the result or its fields are null, qualeDexResult
		// is used as the caller gave it.
		final ArrayList parseTaskText = TaskTextParser.parseTaskText(name);
		ArrayList parsedFields;
		boolean dueNever = false;
		boolean startNever = false;
		ArrayList parsedDue = null;
		ArrayList parsedStart = null;
		String parsedListId = null;
		String note = null;
		boolean assigneeParsed = false;
		if (parseTaskText != null && (parsedFields = (ArrayList) parseTaskText.get(1)) != null) {
			// A fresh map is created only when the caller passed none. Otherwise parsed values are
			// written into the caller's own map and stay visible to it after return.
			if (qualeDexResult == null) {
				qualeDexResult = new HashMap();
			}
			// When the caller already supplied a tag list, parsed tags are appended to that same
			// list. Only a newly created list needs to be put back into the map.
			ArrayList tagNames = (ArrayList) qualeDexResult.get("tagsStringArray");
			boolean newTagList = false;
			if (tagNames == null) {
				tagNames = new ArrayList();
				newTagList = true;
			}
			final String parsedName = (String) parsedFields.get(0);
			if (parsedName != null) {
				name = parsedName;
			}
			final String dueText = (String) parsedFields.get(1);
			parsedDue = (ArrayList) parsedFields.get(2);
			// When a date is "never", it stays null below even if the caller's map or the defaults
			// would supply one.
			dueNever = isNeverValue(dueText, parsedDue, qualeDexResult, "dueDate");
			final String startText = (String) parsedFields.get(3);
			parsedStart = (ArrayList) parsedFields.get(4);
			startNever = isNeverValue(startText, parsedStart, qualeDexResult, "sDateStarted");
			final ArrayList attributes = (ArrayList) parseTaskText.get(2);
			if (attributes != null) {
				// Each attribute is a list of type, text and value. List, location, repeat and
				// assignee store element 2, and the others use element 1. A later attribute of the
				// same type overwrites an earlier one, except tags, which accumulate.
				for (final Object item : attributes) {
					final ArrayList attribute = (ArrayList) item;
					final String type = (String) attribute.get(0);
					if (type.equals("list")) {
						qualeDexResult.put("listId", attribute.get(2));
						parsedListId = (String) attribute.get(2);
					} else if (type.equals("location")) {
						qualeDexResult.put("locationId", attribute.get(2));
					} else if (type.equals("priority")) {
						qualeDexResult.put("parsed_priority", attribute.get(1));
					} else if (type.equals("url")) {
						qualeDexResult.put("url", attribute.get(1));
					} else if (type.equals("tag")) {
						final String tagText = (String) attribute.get(1);
						if (tagText != null) {
							// Tags are lowercased before sanitizing, and a tag that sanitizes to
							// null is dropped.
							final String tag = AppDataSync.sanitizeToken(tagText.toLowerCase());
							if (tag != null) {
								tagNames.add(tag);
							}
						}
					} else if (type.equals("estimate")) {
						qualeDexResult.put("timeEstimate", attribute.get(1));
					} else if (type.equals("repeat")) {
						qualeDexResult.put("repeatArray", attribute.get(2));
					} else if (type.equals("assignee")) {
						qualeDexResult.put("assignee", attribute.get(2));
						assigneeParsed = true;
					} else if (type.equals("note")) {
						note = (String) attribute.get(1);
					}
				}
			}
			if (newTagList) {
				qualeDexResult.put("tagsStringArray", tagNames);
			}
		}
		// The result map's listId may come from the caller or may have just been overwritten by a
		// parsed list attribute.
		final String resolvedListId = QualeDex.app.resolveAlias((String) qualeDexResult.get("listId"));
		final ItemMap lists = QualeDex.app.listCacheA;
		// A parsed list that differs from the given one only wins when the two lists have different names.
		if (resolvedListId != null && parsedListId != null && listId != null && !parsedListId.equalsIgnoreCase(listId)) {
			final TaskList parsedList = (TaskList) lists.get(parsedListId);
			final TaskList givenList = (TaskList) lists.get(listId);
			// Example: the given id A is named "Work" and the parsed id B is named "work", so
			// listId stays A. If B were named "Home", the resolved parsed id would replace A.
			if (parsedList == null || givenList == null || !parsedList.getName().equalsIgnoreCase(givenList.getName())) {
				listId = resolvedListId;
			}
		} else if (resolvedListId != null) {
			listId = resolvedListId;
		}
		final TaskList chosenList = listId != null ? (TaskList) lists.get(listId) : null;
		if (chosenList == null || chosenList.getName() == null) {
			// Fall back to the preferred list, or the default one if that can't take tasks.
			listId = (String) QualeDex.app.getPreference(QualeDex.app.getDefaultListId(), "set.tasks.list");
			if (listId == null) {
				listId = QualeDex.app.getDefaultListId();
			} else {
				final TaskList preferredList = (TaskList) lists.get(listId);
				// A preferred list that is missing from the cache, or that has a filter set, is
				// rejected in favour of the default list.
				if (preferredList == null || preferredList.filter != null) {
					listId = QualeDex.app.getDefaultListId();
				}
			}
		}
		Timestamp dueDate;
		boolean timeDue;
		// Due date priority: an explicit "never" gives null, then the parsed date. Sources 10 and
		// 11 then take app-supplied values. Otherwise the caller's dueDate text is parsed, and as
		// a last step the preference is consulted.
		if (!dueNever) {
			if (parsedDue != null) {
				dueDate = (Timestamp) parsedDue.get(0);
				timeDue = (Boolean) parsedDue.get(1);
			} else if (source == 10) {
				dueDate = QualeDex.app.getFilterQuery();
				timeDue = false;
			} else if (source == 11) {
				dueDate = QualeDex.app.getSmartFilter();
				timeDue = false;
			} else {
				final ArrayList findDueTasks = QualeDex.app.findDueTasks((String) qualeDexResult.get("dueDate"));
				if (findDueTasks != null) {
					dueDate = (Timestamp) findDueTasks.get(0);
					timeDue = (Boolean) findDueTasks.get(1);
				} else {
					// The preference defaults to "today", and only that exact value yields a
					// default due date. Any other setting leaves the task undated.
					if (((String) QualeDex.app.getPreference("today", "set.tasks.duedate")).equals("today")) {
						dueDate = QualeDex.app.getFilterQuery();
					} else {
						dueDate = null;
					}
					timeDue = false;
				}
			}
		} else {
			dueDate = null;
			timeDue = false;
		}
		Timestamp startDate;
		boolean timeDue2;
		// Start dates follow the same order as due dates, but with no source-specific or
		// preference default.
		if (!startNever) {
			if (parsedStart != null) {
				startDate = (Timestamp) parsedStart.get(0);
				timeDue2 = (Boolean) parsedStart.get(1);
			} else {
				final ArrayList findDueTasks2 = QualeDex.app.findDueTasks((String) qualeDexResult.get("sDateStarted"));
				if (findDueTasks2 != null) {
					startDate = (Timestamp) findDueTasks2.get(0);
					timeDue2 = (Boolean) findDueTasks2.get(1);
				} else {
					startDate = null;
					timeDue2 = false;
				}
			}
		} else {
			startDate = null;
			timeDue2 = false;
		}
		// The estimate text is converted by getPosition. Only a positive result is kept, formatted
		// back through formatInterval; anything else becomes null.
		final int position = QualeDex.app.getPosition((String) qualeDexResult.get("timeEstimate"));
		final String timeEstimate = position > 0 ? QualeDex.app.formatInterval(position) : null;
		String s16 = "P1";
		// A parsed Integer wins over the caller's string. Parsed 1, 2 and 3 give P1, P2 and P3,
		// and any other number gives PN. For strings, "1" keeps the P1 default, "2" and "3" map
		// likewise, and any other value or an absent key gives PN.
		if (qualeDexResult.containsKey("parsed_priority")) {
			switch ((Integer) qualeDexResult.get("parsed_priority")) {
			default: {
				s16 = "PN";
				break;
			}
			case 3: {
				s16 = "P3";
				break;
			}
			case 2: {
				s16 = "P2";
				break;
			}
			case 1: {
				s16 = "P1";
				break;
			}
		}
		} else {
			final String s17 = (String) qualeDexResult.get("priority");
			if (s17 != null) {
				if (!s17.equals("1")) {
					if (s17.equals("2")) {
						s16 = "P2";
					} else if (s17.equals("3")) {
						s16 = "P3";
					} else {
						s16 = "PN";
					}
				}
			} else {
				s16 = "PN";
			}
		}
		// A location id is kept only if, after resolveLocation, it names an entry in app.filters.
		String locationId = QualeDex.app.resolveLocation((String) qualeDexResult.get("locationId"));
		final ItemMap places = QualeDex.app.filters;
		if (locationId != null && (Place) places.get(locationId) == null) {
			locationId = null;
		}
		final ArrayList tagList = (ArrayList) qualeDexResult.get("tagsStringArray");
		// Tag names are converted by TaskEditForm.toTagMap. With no tag list the map stays null.
		final HashMap tagMap = tagList != null ? TaskEditForm.toTagMap(tagList) : null;
		final ArrayList repeatArray = (ArrayList) qualeDexResult.get("repeatArray");
		String repeatRule;
		boolean repeatEvery;
		// repeatArray holds the rule string at index 0 and the "every" flag at index 1.
		if (repeatArray != null) {
			repeatRule = (String) repeatArray.get(0);
			repeatEvery = (Boolean) repeatArray.get(1);
		} else {
			repeatRule = null;
			repeatEvery = false;
		}
		final String url = (String) qualeDexResult.get("url");
		String parentId = (String) qualeDexResult.get("sParentID");
		String assignee = (String) qualeDexResult.get("assignee");
		// A parent id is resolved before lookup. A parent missing from tasksById still leaves the
		// resolved id on the new task.
		if (parentId != null) {
			parentId = QualeDex.app.resolveTaskId(parentId);
			final Task parent = (Task) QualeDex.app.tasksById.get(parentId);
			// Subtasks inherit the parent's assignee unless one was typed.
			if (!assigneeParsed && parent != null) {
				// The inherited value is read from the parent's repeatRule field.
				assignee = parent.repeatRule;
			}
			// For a subtask, the mere presence of the lockRepeat key drops any repeat, whether
			// parsed or supplied.
			if (qualeDexResult.containsKey("lockRepeat")) {
				repeatRule = null;
				repeatEvery = false;
			}
		}
		boolean pending;
		String assigner;
		// A typed assignee is passed through resolveContactId. An inherited one must match a
		// contact or it is dropped. The task is pending only when the assignee differs from the
		// current contact, compared case-insensitively.
		if (assignee != null) {
			if (assigneeParsed) {
				assignee = QualeDex.app.resolveContactId(assignee);
			} else {
				// The same value is passed as both arguments to findContact. Only a found
				// contact's id survives.
				final Contact contact = ApplicationHolder.HOLDER.findContact(assignee, assignee);
				if (contact != null) {
					assignee = contact.id;
				} else {
					assignee = null;
				}
			}
			if (assignee != null) {
				assigner = QualeDex.app.getCurrentContact().id;
				// Example: when the assignee id equals the current contact's id ignoring case,
				// pending is false. Assigning to anyone else marks the task pending, with the
				// current contact as assigner.
				pending = !assignee.equalsIgnoreCase(assigner);
			} else {
				assigner = null;
				pending = false;
			}
		} else {
			assigner = null;
			pending = false;
		}
		// Assembles every resolved value under the keys buildTask reads. Null entries are put
		// explicitly for missing values.
		final HashMap hashMap2 = new HashMap<String, Object>(13);
		hashMap2.put("listId", listId);
		hashMap2.put("name", name);
		hashMap2.put("dueDate", dueDate);
		hashMap2.put("isTimeDue", timeDue);
		hashMap2.put("priority", s16);
		hashMap2.put("timeEstimate", timeEstimate);
		hashMap2.put("repeatRule", repeatRule);
		hashMap2.put("repeatEvery", repeatEvery);
		hashMap2.put("url", url);
		hashMap2.put("sParentID", parentId);
		hashMap2.put("sDateStarted", startDate);
		hashMap2.put("sIsStartTimeDue", timeDue2);
		hashMap2.put("assignee", assignee);
		hashMap2.put("assigner", assigner);
		hashMap2.put("pending", pending);
		final AppDataSync holder = ApplicationHolder.HOLDER;
		// The new task's seriesId keys the tag, location and note updates that follow, so those
		// steps must run after the build.
		final Task buildTask = holder.buildTask(null, hashMap2, true);
		final String seriesId = buildTask.seriesId;
		// An empty tag map is passed as null, the same as no tags.
		if (tagMap != null && !tagMap.isEmpty()) {
			QualeDex.app.updateTagsForList(seriesId, tagMap, true, false);
		} else {
			QualeDex.app.updateTagsForList(seriesId, null, true, false);
		}
		// The location is checked against places again before it is set. The change event is
		// logged only when a location is actually attached.
		if (locationId != null && places.get(locationId) != null) {
			QualeDex.app.setTaskLocation(seriesId, locationId);
			RTMApplication.logEvent(null, "AppTaskLocationChanged");
		} else {
			QualeDex.app.setTaskLocation(seriesId, null);
		}

		if (note != null) {
			// The note is trimmed, and an all-whitespace note saves nothing. The current contact's
			// id fills both contact arguments.
			final String trim = note.trim();
			if (!trim.isEmpty()) {
				holder.saveNote(null, null, seriesId, null, trim, null, null, null, QualeDex.app.getCurrentContact().id, QualeDex.app.getCurrentContact().id);
			}
		}

		// A negative source shows a plain toast. Any other source shows the undo toast, which
		// carries the new task's taskId under "t_id".
		if (notify) {
			RTMApplication.logEvent(null, "AppTaskChanged");
			if (source < 0) {
				Toast.makeText(QualeDex.app, R.string.INTERFACE_STATUS_TASK_CREATED, Toast.LENGTH_SHORT).show();
			} else {
				UndoToastView.showWithOptions(RTMApplication.instance.getString(R.string.INTERFACE_STATUS_TASK_CREATED), AppUtils.makeBundle("t_id", buildTask.taskId), 2, 2, 2100);
			}
		}
		// Runs for every task built, whether or not notify is set.
		QualeDex.app.updateRequiredCounts(0, 0x7E);
		return buildTask;
	}

	// True when the date text was parsed but gave no date, or the stored value says "never".
	public static boolean isNeverValue(final String s, final ArrayList list, final HashMap hashMap, final String key) {
		// Examples: due text "blah" with no parsed date gives true. No text, with the map value
		// "Never" or the localized never string, gives true. Text that parsed gives false. A
		// stored value that is not a String, such as a Timestamp, gives false.
		final boolean unparsed = s != null && list == null;
		final Object value = hashMap.get(key);
		boolean result = unparsed;
		if (!unparsed) {
			result = unparsed;
			if (s == null) {
				result = unparsed;
				if (value != null) {
					result = unparsed;
					if (value.getClass() == String.class) {
						final String text = (String) value;
						result = (text.equalsIgnoreCase("never") || text.equalsIgnoreCase(RTMApplication.instance.getString(R.string.TASKS_NEVER)));
					}
				}
			}
		}
		return result;
	}

	// True when any word of the text, or the text itself, starts with the prefix.
	public static boolean matchesPrefix(final String s, final String prefix) {
		// Example: for "new-york" and prefix "yo", the parts are "new" and "york", and "york"
		// matches.
		final String[] split = QualeDex.SEPARATOR_PATTERN.split(s);
		if (split != null && split.length > 0) {
			for (final String part : split) {
				if (part.startsWith(prefix)) {
					return true;
				}
			}
		}
		// Catches prefixes that span a separator. For example, "new y" matches no single part of
		// "new york", but the whole string starts with it.
		return s.startsWith(prefix);
	}

	/**
	 * Returns the picker for the prefix of the last token, or null. Side effects: seenSymbols is
	 * rebuilt, and currentToken and lastPrefix are set. On null or empty input only seenSymbols is
	 * cleared, so currentToken and lastPrefix keep their earlier values.
	 */
	public static CellListAdapter parse(final String s, final boolean showList, final boolean showRepeats) {
		if (s == null || s.length() == 0) {
			QualeDex.seenSymbols.clear();

			return null;
		}
		// Each token is a list holding its text, which begins with the prefix character, and a
		// Boolean that is true while the token is still partial.
		final ArrayList tokenize = TaskTextParser.tokenize(s, false);
		final int size = tokenize.size();
		QualeDex.seenSymbols.clear();
		final char lastChar = s.charAt(s.length() - 1);
		CellListAdapter result;
		if (size > 0) {
			final HashMap listLookup = new HashMap();
			final HashMap tagLookup = new HashMap();
			final HashMap placeLookup = new HashMap();
			final HashMap contactLookup = new HashMap();
			final int lastIndex = size - 1;
			boolean listMatched = false;
			boolean repeatEntered = false;
			boolean repeatTyped = false;
			boolean placeMatched = false;
			boolean estimateEntered = false;
			boolean estimateTyped = false;
			boolean priorityTyped = false;
			boolean dueEntered = false;
			boolean dueTyped = false;
			boolean startEntered = false;
			boolean startTyped = false;
			boolean contactMatched = false;
			// Prefixes are scanned only when there are at least two tokens. A lone token leaves
			// every flag false, so its picker is offered even when the token is complete.
			if (size > 1) {
				HashMap knownLists = null;
				HashMap knownPlaces = null;
				HashMap knownContacts = null;
				for (int index = 0; index < size; index++) {
					final ArrayList token = (ArrayList) tokenize.get(index);
					final String text = (String) token.get(0);
					final boolean isPartial = (Boolean) token.get(1);
					final int length = text.length();
					final char prefix = text.charAt(0);
					if (length > 1) {
						// Tokens with this prefix are looked up among task list names, tokens with
						// the next prefix are recorded as tags, and '@' tokens are looked up among
						// places.
						if (prefix == '\u2600') {
							final String key = "_".concat(text.substring(1).toLowerCase());
							// The list lookup is built lazily, at most once per parse call, on the
							// first list token.
							if (knownLists == null) {
								final ItemMap lists = QualeDex.app.listCacheA;
								final int count = lists.size();
								final HashMap keys = new HashMap(count);
								final ArrayList sorted = new ArrayList(count);
								for (final Object entryKey : ((AbstractMap) lists).keySet()) {
									final String id = (String) entryKey;
									final TaskList list = (TaskList) lists.get(id);
									// A list counts only if it is not deleted, archived, filtered
									// or locked, and hasMatchingItemOfType(0, list) is false.
									if (list.dateDeleted == null && list.dateArchived == null && list.filter == null && (!list.locked && !QualeDex.app.hasMatchingItemOfType(0, list))) {
										keys.put(toKey(((TaskList) lists.get(id)).getName()), id);
										sorted.add(list);
									}
								}
								Collections.sort(sorted, RTMApplication.getCache());
								final ArrayList lookup = AppUtils.listOf(keys, sorted);
								knownLists = (HashMap) lookup.get(0);
								final ArrayList sortedKeys = (ArrayList) lookup.get(1);
							}
							// A partial list token never counts as a match, so suggestions keep
							// showing while a list name is being typed.
							if (!listMatched && !isPartial && knownLists.containsKey(key)) {
								listMatched = true;
							}
							listLookup.put(key, 1);
						} else if (prefix == '\u2601') {
							// Tags are recorded only so that tags already typed are left out of
							// the '#' suggestions.
							tagLookup.put("_".concat(text.substring(1).toLowerCase()), 1);
						} else if (prefix == '@') {
							final String key = "_".concat(text.substring(1).toLowerCase());
							if (knownPlaces == null) {
								final ItemMap places = QualeDex.app.filters;
								final HashMap keys = new HashMap(places.size());
								final ArrayList sorted = new ArrayList(places.size());
								for (final Object entryKey : ((AbstractMap) places).keySet()) {
									final String id = (String) entryKey;
									final String placeKey = toKey(((Place) places.get(id)).name);
									keys.put(placeKey, id);
									sorted.add(placeKey);
								}
								Collections.sort(sorted, SortComparator.getInstance());
								final ArrayList lookup = AppUtils.listOf(keys, sorted);
								knownPlaces = (HashMap) lookup.get(0);
								final ArrayList sortedKeys = (ArrayList) lookup.get(1);
							}
							// As with lists, only a complete token naming a known place sets
							// placeMatched.
							if (!placeMatched && !isPartial && knownPlaces.containsKey(key)) {
								placeMatched = true;
							}
							placeLookup.put(key, 1);
						} else if (prefix == '*' && length > 1) {
							if (!isPartial) {
								repeatEntered = true;
							}
							repeatTyped = true;
						} else if (prefix == '!' && length > 1) {
							// Only the exact texts !"1" to !"4" count as a typed priority, whether
							// partial or not.
							if (text.equals("!\"1\"") || text.equals("!\"2\"") || text.equals("!\"3\"")
									|| text.equals("!\"4\"")) {
								priorityTyped = true;
							}
						} else if (prefix == '=' && length > 1) {
							if (!isPartial) {
								estimateEntered = true;
							}
							estimateTyped = true;
						} else if (prefix == '^' && length > 1) {
							if (!isPartial) {
								dueEntered = true;
							}
							dueTyped = true;
						} else if (prefix == '~' && length > 1) {
							if (!isPartial) {
								startEntered = true;
							}
							startTyped = true;
						} else if (prefix == '+') {
							final String key = "_".concat(text.substring(1).toLowerCase());
							if (knownContacts == null) {
								final ItemMap contactsById = QualeDex.app.contactsById;
								final HashMap keys = new HashMap(contactsById.size());
								final ArrayList sorted = new ArrayList(contactsById.size());
								for (final Object entryKey : ((AbstractMap) contactsById).keySet()) {
									final String id = (String) entryKey;
									if (((Contact) contactsById.get(id)).dateDeleted == null) {
										final String contactKey = toKey(((Contact) contactsById.get(id)).getName());
										keys.put(contactKey, id);
										sorted.add(contactKey);
									}
								}
								Collections.sort(sorted, SortComparator.getInstance());
								final ArrayList lookup = AppUtils.listOf(keys, sorted);
								knownContacts = (HashMap) lookup.get(0);
								final ArrayList sortedKeys = (ArrayList) lookup.get(1);
							}
							// Unlike lists and places, a contact counts as matched even while its
							// token is partial.
							if (!contactMatched && knownContacts.containsKey(key)) {
								contactMatched = true;
							}
							contactLookup.put(key, 1);
						}
					}
				}
			}
			// showList and showRepeats force the list and repeat fields to count as present,
			// whatever was typed.
			final boolean hideLists = listMatched || showList;
			final boolean listSet = showList || listMatched;
			final boolean repeatBlocked = repeatEntered || showRepeats;
			final boolean repeatSet = showRepeats || repeatTyped;
			// The eight flags must be added in the order given by the comment on seenSymbols, because
			// readers index into it by position.
			QualeDex.seenSymbols.add(Boolean.valueOf(dueTyped));
			QualeDex.seenSymbols.add(Boolean.valueOf(startTyped));
			QualeDex.seenSymbols.add(Boolean.valueOf(priorityTyped));
			QualeDex.seenSymbols.add(Boolean.valueOf(listSet));
			QualeDex.seenSymbols.add(Boolean.valueOf(repeatSet));
			QualeDex.seenSymbols.add(Boolean.valueOf(placeMatched));
			QualeDex.seenSymbols.add(Boolean.valueOf(estimateTyped));
			QualeDex.seenSymbols.add(Boolean.valueOf(contactMatched));
			// The last token and its prefix are stored before the branch choice, so currentToken()
			// and lastPrefix update even when null is returned.
			final ArrayList currentToken = (ArrayList) tokenize.get(lastIndex);
			final String lastTokenString = (String) currentToken.get(0);
			final int length2 = lastTokenString.length();
			final char lastPrefix = lastTokenString.charAt(0);
			final ArrayList currentToken2 = new ArrayList(0);
			QualeDex.lastPrefix = lastPrefix;
			QualeDex.currentToken = currentToken;
			// The first matching branch picks the adapter. Each field's picker is skipped once
			// that field is already settled by earlier tokens.
			if (lastPrefix == '#') {
				final app.list.ListPickerAdapter listAdapter = QualeDex.listAdapter;
				listAdapter.hideList = hideLists;
				listAdapter.filteredItems = null;
				final TagAdapter tagAdapter = QualeDex.tagAdapter;
				tagAdapter.filteredItems = null;
				// A bare '#' offers every tag not already used and leaves the list suggestions
				// unfiltered.
				if (length2 == 1) {
					final ArrayList filteredItems = new ArrayList<>();
					for (int j = 0; j < tagAdapter.getItems().size(); ++j) {
						final String text = ((ItemBase) tagAdapter.getItemAt(j)).getTitle();
						if (!tagLookup.containsKey(toKey(text.toLowerCase()))) {
							filteredItems.add(new TitledRow(text, text));
						}
					}
					tagAdapter.filteredItems = filteredItems;
				} else {
					// With text after '#', tags and lists are kept when any word of their
					// lowercased name starts with that text.
					final String lowerCase = lastTokenString.substring(1).toLowerCase();
					final ArrayList filteredItems2 = new ArrayList();
					for (int k = 0; k < tagAdapter.getItems().size(); ++k) {
						final String text2 = ((ItemBase) tagAdapter.getItemAt(k)).getTitle();
						if (!tagLookup.containsKey(toKey(text2.toLowerCase())) && matchesPrefix(text2.toLowerCase(), lowerCase)) {
							filteredItems2.add(new TitledRow(text2, text2));
						}
					}
					tagAdapter.filteredItems = filteredItems2;
					// When lists are hidden, filteredItems stays as cleared above and only the
					// tags are filtered.
					if (!hideLists) {
						final ArrayList filteredItems3 = new ArrayList<>();
						for (int l = 0; l < listAdapter.getItems().size(); ++l) {
							final TaskList taskList = (TaskList) listAdapter.getItemAt(l);
							if (matchesPrefix(taskList.getName().toLowerCase(), lowerCase)) {
								filteredItems3.add(taskList);
							}
						}
						listAdapter.filteredItems = filteredItems3;
						final int size4 = filteredItems3.size();
					}
					listAdapter.hideList = hideLists;
				}
				final CombinedListAdapter combinedListAdapter = QualeDex.combinedAdapter;
				result = combinedListAdapter;
				combinedListAdapter.secondAdapter = tagAdapter;
				combinedListAdapter.qualeDexAdapter = listAdapter;
			} else if (!placeMatched && lastPrefix == '@') {
				final ListPickerAdapter locationField = QualeDex.locationField;
				result = locationField;
				locationField.filteredItems = null;
				// A bare '@' leaves filteredItems null. Otherwise places are filtered by word
				// prefix, as for tags.
				if (length2 != 1) {
					final String lowerCase2 = lastTokenString.substring(1).toLowerCase();
					final ArrayList filteredItems4 = new ArrayList(10);
					for (int n2 = 0; n2 < locationField.getItems().size(); ++n2) {
						final Place place = (Place) locationField.getItemAt(n2);
						if (matchesPrefix(place.name.toLowerCase(), lowerCase2)) {
							filteredItems4.add(place);
						}
					}
					locationField.filteredItems = filteredItems4;
				}
			} else if (!repeatBlocked && lastPrefix == '*') {
				final QualeDexPicker secondPicker = QualeDex.secondPicker;
				result = secondPicker;
				secondPicker.headerItem = null;
				// With text after '*', the header shows the formatted rule when
				// parseLocalizedInput understands it, or an empty label when it does not.
				if (length2 != 1) {
					final String lowerCase3 = lastTokenString.substring(1).toLowerCase();
					final ArrayList parsedRepeat = QualeDex.app.parseLocalizedInput(lowerCase3);
					if (parsedRepeat != null) {
						final Boolean every = (Boolean) parsedRepeat.get(1);
						final String label = QualeDex.app.formatRepeatRule((String) parsedRepeat.get(0), every, true);
						secondPicker.headerItem = new TitledRow(parsedRepeat, lowerCase3, label);
					} else {
						secondPicker.headerItem = new TitledRow(null, lowerCase3, "");
					}
				}
			} else if (!estimateEntered && lastPrefix == '=') {
				final QualeDexPicker picker = QualeDex.picker;
				result = picker;
				picker.headerItem = null;
				if (length2 != 1) {
					final String lowerCase4 = lastTokenString.substring(1).toLowerCase();
					// Uses the same getPosition conversion as addTask. A non-positive position
					// yields a header with an empty label.
					final int position = QualeDex.app.getPosition(lowerCase4);
					if (position > 0) {
						final String label = QualeDex.app.formatInterval(position);
						picker.headerItem = new TitledRow(Integer.valueOf(position), lowerCase4, label);
					} else {
						picker.headerItem = new TitledRow(null, lowerCase4, "");
					}
				}
			} else if (!priorityTyped && lastPrefix == '!') {
				final ListPickerAdapter listPicker = QualeDex.listPicker;
				result = listPicker;
				listPicker.filteredItems = null;
				// Only a token of exactly two characters filters the list. Longer ones keep
				// filteredItems null.
				if (length2 != 1 && length2 == 2) {
					final String lowerCase5 = lastTokenString.substring(1).toLowerCase();
					if (lowerCase5.length() == 1 && (lowerCase5.equals("1") || lowerCase5.equals("2") || lowerCase5.equals("3") || lowerCase5.equals("4"))) {
						final ArrayList filteredItems5 = new ArrayList(1);
						// Example: "!3" gives intValue 3, so the single item is resolveItem(2,
						// false). "!x" gives an empty list.
						final int intValue = new Integer(lowerCase5);
						if (intValue >= 1 && intValue <= 4) {
							filteredItems5.add(listPicker.resolveItem(intValue - 1, false));
						}
						QualeDex.listPicker.filteredItems = filteredItems5;
					} else {
						QualeDex.listPicker.filteredItems = new ArrayList<Object>(1);
					}
				}
			} else if ((!dueEntered && lastPrefix == '^') || (!startEntered && lastPrefix == '~')) {
				final DateFieldConfig dateConfig = QualeDex.dateConfig;
				result = dateConfig;
				dateConfig.headerItem = null;
				dateConfig.filteredItems = null;
				// One date picker serves both fields; '~' switches it to start-date mode.
				dateConfig.setStartDateMode(lastPrefix == '~');
				if (length2 != 1) {
					final String lowerCase6 = lastTokenString.substring(1).toLowerCase();
					// The typed text is parsed as a date. A result holds the Timestamp and a
					// has-time flag, which formatDate turns into the header label.
					final ArrayList parsedDate = QualeDex.app.findDueTasks(lowerCase6);
					if (parsedDate != null) {
						final Boolean hasTime = (Boolean) parsedDate.get(1);
						final String label = QualeDex.app.formatDate((Timestamp) parsedDate.get(0), hasTime, true);
						dateConfig.headerItem = new TitledRow(parsedDate.get(0), lowerCase6, label);
					} else {
						dateConfig.headerItem = new TitledRow(null, lowerCase6, "");
					}
				}
			} else if (!contactMatched && lastPrefix == '+') {
				final PickerOverlayAdapter contactPicker = QualeDex.contactPicker;
				result = contactPicker;
				contactPicker.filteredItems = null;
				if (length2 != 1) {
					final String lowerCase7 = lastTokenString.substring(1).toLowerCase();
					final ArrayList filteredItems6 = new ArrayList(10);
					for (int index4 = 0; index4 < contactPicker.getItems().size(); ++index4) {
						final Contact contact = (Contact) contactPicker.getItemAt(index4);
						// Contacts match on any substring of the name, not only a word prefix as
						// for tags and places.
						if (contact.getName().toLowerCase().contains(lowerCase7)) {
							filteredItems6.add(contact);
						}
					}
					contactPicker.filteredItems = filteredItems6;
				}
			} else {
				// No picker applies, either because the prefix is unknown or because that field is
				// already present.
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}
}
