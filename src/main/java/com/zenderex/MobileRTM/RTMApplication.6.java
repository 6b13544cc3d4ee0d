package com.zenderex.MobileRTM;

import app.recurrence.SortComparator;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.media.i;

import com.google.android.gms.location.LocationServices;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;

import app.qualedex.AppCountdownTimer;
import app.qualedex.AppUtils;
import app.qualedex.DataUtils;
import app.qualedex.ItemMap;
import app.qualedex.LocationUpdateListener;
import app.qualedex.StateSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import app.model.BellNotification;
import app.model.Contact;
import app.model.Favorite;
import app.model.FileService;
import app.model.FixedContext;
import app.model.Note;
import app.model.NotifSink;
import app.model.Participant;
import app.model.Place;
import app.model.Reminder;
import app.model.RtmAttachment;
import app.model.SyncObject;
import app.model.TagProperty;
import app.model.Task2;
import app.model.TaskList;

import app.tasks.sort.SortOption2;
import app.tasks.sort.SortConstants;
import app.datasource.SortedSources;
import app.tasks.AppDataSync;
import app.sync.GeofenceManager;

import app.datetime.Timestamp;

import app.analytics.AnalyticsTracker;

/**
 * Application-wide holder of the in-memory caches, each keyed by object id, and of the old-to-new
 * id tables that sync fills in. The *IdRemap maps only ever gain entries here. Later code can
 * therefore still turn an id it kept from before a sync into the current one.
 */
public class RTMApplication extends Application implements StateSaver {
    public static RTMApplication instance;
    public static boolean firstRun;
    public static boolean isDirty;
    public static boolean debugEnabled;
    public static int cachedIndex = -1;
    public static String locale = "en_US";
    public static boolean isLoggedIn;
    public static boolean networkAvailable;
    public static boolean offlineMode;
    public static boolean debugLogging;
    public static boolean geofencesActive;
    public static boolean debugMode;
    public static String authToken;
    public static SortComparator cache;
    public static Timestamp[] appWidgets;
    public static ConnectivityManager connectivityManager;
    public SharedPreferences preferences;
    public Timer timer;
    public Timestamp baseFilterCache;
    public final ItemMap listsById = new ItemMap();
    public final ItemMap tasksById = new ItemMap();
    public final ItemMap childIdsByParentId = new ItemMap();
    public final ItemMap notesById = new ItemMap();
    public final ItemMap seriesIdsByTag = new ItemMap();
    public final ItemMap tagsBySeriesId = new ItemMap();
    public final ItemMap tagPropertiesByName = new ItemMap();
    public final ItemMap fixedContexts = new ItemMap();
    public final ItemMap contactsById = new ItemMap();
    public final ItemMap notificationSinks = new ItemMap();
    public final ItemMap remindersById = new ItemMap();
    public final ItemMap notifications = new ItemMap();
    public final ItemMap favoritesById = new ItemMap();
    public final ItemMap attachmentMap = new ItemMap();
    public final ItemMap fileServicesById = new ItemMap();
    public final ItemMap remindersBySeriesId = new ItemMap();
    public final ItemMap attachmentsBySeriesId = new ItemMap();
    public ItemMap notesBySeriesId = new ItemMap();
    public final ItemMap locationIdBySeriesId = new ItemMap();
    public final ItemMap locationsById = new ItemMap();
    public final ItemMap taskIdRemap = new ItemMap();
    public final ItemMap listIdRemap = new ItemMap();
    public final ItemMap locationIdRemap = new ItemMap();
    public final ItemMap noteIdRemap = new ItemMap();
    public final ItemMap seriesIdRemap = new ItemMap();
    public final ItemMap reminderIdRemap = new ItemMap();
    public final ItemMap contactIdRemap = new ItemMap();
    public final ItemMap favoriteIdRemap = new ItemMap();
    public final ItemMap attachmentIdRemap = new ItemMap();
    public final ItemMap fileServiceIdRemap = new ItemMap();
    public final ItemMap dirtyTaskMap = new ItemMap();
    public final ItemMap localChangeFlags = new ItemMap();
    public final ItemMap taskIdBySeriesOccurrence = new ItemMap();
    public final HashMap objectCache = new HashMap<>();
    public AppCountdownTimer countdownTimer = null;
    public LocationUpdateListener locationUpdateListener = null;
    public boolean initialized = false;
    public WeakReference activityRef = null;
    public WeakReference listRef = null;

    /**
     * Merges a sync response into the in-memory caches: "objs" holds changed objects grouped by an
     * outer key, "map" holds old-to-new id remaps. Posts the matching change notifications and
     * returns whether any synced data changed.
     */
    public final boolean applySyncData(HashMap data, boolean instantSync) {
        // Without "objs" only the id remaps in "map" are processed, and every object update flag
        // stays false.
        HashMap objects = AppUtils.getMap("objs", data);
        HashMap renamedLists = new HashMap<>(5);
        HashMap renamedLocations = new HashMap<>(5);
        HashMap changedNoteIds = new HashMap<>(5);
        ArrayList remappedTaskIds = new ArrayList<>(5);
        HashSet keptDirtyTaskIds = new HashSet<>(5);
        HashSet pendingTagSeriesIds = new HashSet<>(5);
        HashSet pendingLocationSeriesIds = new HashSet<>(5);
        ArrayList sortables = new ArrayList<>(10);
        ArrayList<String> removedGeofenceIds = new ArrayList<>();
        ArrayList addedLocations = new ArrayList<>();
        ItemMap taskIdRemap = this.taskIdRemap;
        ItemMap taskIdBySeriesOccurrence = this.taskIdBySeriesOccurrence;
        ItemMap fileServicesById = this.fileServicesById;
        ItemMap attachmentMap = this.attachmentMap;
        ItemMap favoritesById = this.favoritesById;
        ItemMap remindersById = this.remindersById;
        ItemMap locationsById = this.locationsById;
        ItemMap notesById = this.notesById;
        ItemMap dirtyTaskMap = this.dirtyTaskMap;
        ItemMap contactsById = this.contactsById;
        ItemMap listsById = this.listsById;
        ItemMap childIdsByParentId = this.childIdsByParentId;
        ItemMap locationIdBySeriesId = this.locationIdBySeriesId;
        ItemMap tasksById = this.tasksById;
        boolean listsUpdated;
        int taskLocationChanged;
        boolean mapsUpdated;
        boolean tasksUpdated;
        boolean notesUpdated;
        boolean locationsUpdated;
        boolean taskLocationsUpdated;
        boolean tagPropsUpdated;
        boolean sinksUpdated;
        boolean contactsUpdated;
        boolean tagsUpdated;
        boolean remindersUpdated;
        boolean attachmentsUpdated;
        boolean favoritesUpdated;
        boolean bellNotifsUpdated;
        boolean fileServicesUpdated;
        if (objects != null) {
            HashMap listGroups = AppUtils.getMap("lists", objects);
            if (listGroups != null) {
                // One sortables list is shared by lists, locations, tag properties, contacts and
                // favorites. Each category clears it first, so its sort order is rebuilt only from
                // its own surviving objects.
                sortables.clear();
                listsUpdated = false;
                // For most kinds the outer group keys only partition the payload; the inner keys
                // are the object ids. Tasks are the exception, where the "vanish" group changes
                // how entries are handled.
                for (String groupKey : (Set<String>) listGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, listGroups);
                    if (group != null) {
                        for (String listId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(listId, group);
                            TaskList existing = (TaskList) listsById.get(listId);
                            TaskList taskList;
                            if (existing == null) {
                                taskList = new TaskList();
                                // If another caller stored an entry between the get and the
                                // putIfAbsent, that stored instance is the one updated. The map
                                // then never holds an object that did not receive the fields. The
                                // same pattern is used for fixed contexts, places and tag
                                // properties.
                                existing = (TaskList) listsById.putIfAbsent(listId, taskList);
                                if (existing != null) {
                                    taskList = existing;
                                }
                            } else {
                                taskList = existing;
                            }
                            // The name is read before the update so a rename can be detected. An
                            // object with no previous name, such as one just created, is never
                            // reported as renamed.
                            String oldName = taskList.getName();
                            taskList.updateFromMap(fields);
                            // Deleted lists leave the cache and the sort order, but still count as
                            // an update.
                            if (taskList.getDateDeleted() != null) {
                                listsById.remove(listId);
                            } else {
                                if (oldName != null) {
                                    String newName = taskList.getName();
                                    if (newName != null && !oldName.equals(newName)) {
                                        renamedLists.put(listId, newName);
                                    }
                                }
                                sortables.add(taskList);
                            }
                            listsUpdated = true;
                        }
                    }
                }
                // Both the regular and the smart list sort sources are rebuilt from the same set
                // of lists received in this response.
                SortedSources.rebuildSortOrder(sortables, "source.lists_sorting");
                SortedSources.rebuildSortOrder(sortables, "source.smart_lists_sorting");
            } else {
                listsUpdated = false;
            }
            HashMap fixedContextGroups = AppUtils.getMap("fixed_contexts", objects);
            if (fixedContextGroups != null) {
                for (String groupKey : (Set<String>) fixedContextGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, fixedContextGroups);
                    if (group != null) {
                        for (String contextId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(contextId, group);
                            ItemMap fixedContexts = this.fixedContexts;
                            FixedContext existing = (FixedContext) fixedContexts.get(contextId);
                            FixedContext fixedContext;
                            if (existing == null) {
                                fixedContext = new FixedContext();
                                existing = (FixedContext) fixedContexts.putIfAbsent(contextId, fixedContext);
                                if (existing != null) {
                                    fixedContext = existing;
                                }
                            } else {
                                fixedContext = existing;
                            }
                            fixedContext.updateFromMap(fields);
                            listsUpdated = true;
                        }
                    }
                }
            }
            HashMap taskGroups = AppUtils.getMap("tasks", objects);
            if (taskGroups != null) {
                tasksUpdated = false;
                int hasDueDate = 0;
                taskLocationChanged = 0;
                mapsUpdated = false;
                for (String groupKey : (Set<String>) taskGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, taskGroups);
                    // Entries in the "vanish" group only name tasks that are gone; their values
                    // are never read. Such tasks are marked deleted here and then fall into the
                    // deletion branch below.
                    boolean vanish = groupKey.equals("vanish");
                    // One timestamp is shared by every task in the group, so all tasks vanished by
                    // one response carry the same deletion and modification time.
                    Timestamp vanishedAt = new Timestamp();
                    if (group != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) group.entrySet()) {
                            String taskId = (String) entry.getKey();
                            Task2 task = (Task2) tasksById.get(taskId);
                            String oldParentId;
                            if (!vanish) {
                                Task2 value = (Task2) entry.getValue();
                                if (value == null) {
                                    continue;
                                }
                                int occurrence = value.occurrence;
                                // A task whose occurrence is above 1 may already exist locally
                                // under a temporary id, found by the key seriesId + "_" +
                                // occurrence (series "s9", occurrence 3 gives "s9_3"). That local
                                // object is re-keyed to the server id, and the move is recorded in
                                // taskIdRemap and remappedTaskIds. A pending dirty entry moves
                                // with it, so local edits are not lost and are written back after
                                // the merge.
                                if (occurrence > 1) {
                                    // A locally created occurrence of a series now has a server id
                                    String localId = (String) taskIdBySeriesOccurrence.get(value.seriesId + "_" + occurrence);
                                    if (localId != null && !localId.equals(taskId)) {
                                        Task2 localTask = (Task2) tasksById.get(localId);
                                        if (localTask != null) {
                                            localTask.id = taskId;
                                            tasksById.put(taskId, localTask);
                                            tasksById.remove(localId);
                                            taskIdRemap.put(localId, taskId);
                                            remappedTaskIds.add(DataUtils.pair(localId, taskId));
                                            taskIdBySeriesOccurrence.remove(localId);
                                            if (dirtyTaskMap.containsKey(localId)) {
                                                dirtyTaskMap.remove(localId);
                                                dirtyTaskMap.put(taskId, localTask);
                                                keptDirtyTaskIds.add(taskId);
                                            }
                                            mapsUpdated = true;
                                        }
                                    }
                                }
                                // This compares the cached task with the incoming value before
                                // either merge step below overwrites the cached fields, so the
                                // order matters. It only looks at tasks whose series has a
                                // location. Once one task flips completed or deleted state, the
                                // flag stays 1 and later tasks skip the check.
                                if (task != null && taskLocationChanged == 0 && locationIdBySeriesId.get(task.seriesId) != null) {
                                    int newCompleted = value.dateCompleted != null ? 1 : 0;
                                    int oldCompleted;
                                    if (task.dateCompleted != null) {
                                        oldCompleted = 1;
                                    } else {
                                        oldCompleted = 0;
                                    }
                                    // True exactly when the old and new states differ: completed
                                    // to not completed, or the reverse.
                                    if (newCompleted == 0 ? oldCompleted != 0 : oldCompleted == 0) {
                                        taskLocationChanged = 1;
                                    }
                                    if (taskLocationChanged == 0) {
                                        int newDeleted = value.getDateDeleted() != null ? 1 : 0;
                                        int oldDeleted;
                                        if (task.getDateDeleted() != null) {
                                            oldDeleted = 1;
                                        } else {
                                            oldDeleted = 0;
                                        }
                                        if (newDeleted == 0 ? oldDeleted != 0 : oldDeleted == 0) {
                                            taskLocationChanged = 1;
                                        }
                                    }
                                }
                                // There are three outcomes. An unknown task is stored as received.
                                // A known clean task is merged in place. A known dirty task keeps
                                // its local fields, and the incoming value is dropped. oldParentId
                                // stays null in the first and last cases, so no parent cleanup
                                // runs for them.
                                task = (Task2) tasksById.putIfAbsent(taskId, value);
                                if (task == null) {
                                    task = value;
                                    oldParentId = null;
                                } else if (!dirtyTaskMap.containsKey(taskId)) {
                                    oldParentId = task.parentId;
                                    task.updateFrom(value);
                                } else {
                                    // Keep the local edits of tasks that are still waiting to be sent
                                    keptDirtyTaskIds.add(taskId);
                                    oldParentId = null;
                                }
                                updateTaskLocation(task);
                            } else {
                                if (task == null) {
                                    continue;
                                }
                                task.setDateDeleted(vanishedAt);
                                task.setDateModified(vanishedAt);
                                oldParentId = null;
                            }
                            if (hasDueDate == 0 && task.getDueDate() != null) {
                                hasDueDate = 1;
                            }
                            // A task that changed parent is taken out of its old parent's child
                            // set. Nothing here adds it to the new parent's set.
                            if (oldParentId != null && !oldParentId.equals(task.parentId)) {
                                HashMap siblings = (HashMap) childIdsByParentId.get(oldParentId);
                                if (siblings != null) {
                                    siblings.remove(task.id);
                                }
                            }
                            // A deleted task loses its own child index and its entry in its
                            // parent's child set. Its children stay in tasksById with their
                            // parentId unchanged.
                            if (task.getDateDeleted() != null) {
                                tasksById.remove(taskId);
                                childIdsByParentId.remove(taskId);
                                String parentId = task.parentId;
                                if (parentId != null) {
                                    HashMap siblings = (HashMap) childIdsByParentId.get(parentId);
                                    if (siblings != null) {
                                        siblings.remove(task.id);
                                    }
                                }
                            }
                            tasksUpdated = true;
                        }
                    }
                }
            } else {
                tasksUpdated = false;
                taskLocationChanged = 0;
                mapsUpdated = false;
            }
            HashMap noteGroups = AppUtils.getMap("notes", objects);
            if (noteGroups != null) {
                notesUpdated = false;
                for (String groupKey : (Set<String>) noteGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, noteGroups);
                    if (group != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) group.entrySet()) {
                            String noteId = (String) entry.getKey();
                            Note note = (Note) entry.getValue();
                            // An incoming note is merged into the stored instance when one exists,
                            // so holders of that instance see the change.
                            Note existing = (Note) notesById.putIfAbsent(noteId, note);
                            if (existing != null) {
                                existing.updateFrom(note);
                                note = existing;
                            }
                            // Every note touched is reported in the AppNotes bundle, deleted ones
                            // included.
                            changedNoteIds.put(noteId, "true");
                            if (note.getDateDeleted() != null) {
                                notesById.remove(noteId);
                            }
                            notesUpdated = true;
                        }
                    }
                    // The per-series index is rebuilt from notesById and swapped in whole rather
                    // than edited. This is why notesBySeriesId is the one map field that is not
                    // final. It runs after each group once any note has changed, and deleted notes
                    // are never indexed.
                    if (notesUpdated) {
                        ItemMap notesBySeries = new ItemMap();
                        for (Map.Entry entry : (Set<Map.Entry>) notesById.entrySet()) {
                            String noteId = (String) entry.getKey();
                            Note note = (Note) entry.getValue();
                            if (note != null && note.getDateDeleted() == null) {
                                String seriesId = note.seriesId;
                                HashMap seriesNotes = (HashMap) notesBySeries.get(seriesId);
                                if (seriesNotes == null) {
                                    seriesNotes = new HashMap<>(1);
                                    notesBySeries.put(seriesId, seriesNotes);
                                }
                                seriesNotes.put(noteId, note);
                            }
                        }
                        notesBySeriesId = notesBySeries;
                    }
                }
            } else {
                notesUpdated = false;
            }
            HashMap locationGroups = AppUtils.getMap("locations", objects);
            if (locationGroups != null) {
                sortables.clear();
                locationsUpdated = false;
                for (String groupKey : (Set<String>) locationGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, locationGroups);
                    if (group != null) {
                        for (String locationId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(locationId, group);
                            Place existing = (Place) locationsById.get(locationId);
                            Place place;
                            if (existing == null) {
                                place = new Place();
                                existing = (Place) locationsById.putIfAbsent(locationId, place);
                                // Only places that are new to the cache are queued for geofence
                                // registration. A deleted place is queued for geofence removal
                                // under its id.
                                if (existing == null) {
                                    addedLocations.add(place);
                                } else {
                                    place = existing;
                                }
                            } else {
                                place = existing;
                            }
                            String oldName = place.getName();
                            place.updateFromMap(fields);
                            if (place.getDateDeleted() != null) {
                                locationsById.remove(locationId);
                                removedGeofenceIds.add(locationId);
                            } else {
                                if (oldName != null) {
                                    String newName = place.getName();
                                    if (newName != null && !oldName.equals(newName)) {
                                        renamedLocations.put(locationId, newName);
                                    }
                                }
                                sortables.add(place);
                            }
                            locationsUpdated = true;
                        }
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.locations_sorting");
            } else {
                locationsUpdated = false;
            }
            HashMap taskLocationGroups = AppUtils.getMap("ts_locations", objects);
            ItemMap localChangeFlags = this.localChangeFlags;
            if (taskLocationGroups != null) {
                taskLocationsUpdated = false;
                for (String groupKey : (Set<String>) taskLocationGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, taskLocationGroups);
                    if (group != null) {
                        for (String seriesId : (Set<String>) group.keySet()) {
                            Integer flags = (Integer) localChangeFlags.get(seriesId);
                            int flagValue;
                            if (flags != null) {
                                flagValue = flags;
                            } else {
                                flagValue = 0;
                            }
                            // A pending local location change is applied again after the merge
                            if ((flagValue & 4) == 4) {
                                pendingLocationSeriesIds.add(seriesId);
                                continue;
                            }
                            String locationId = AppUtils.getString(seriesId, group);
                            // The net effect is that a non-null location id replaces the mapping
                            // and a null one removes it.
                            if (locationIdBySeriesId.get(seriesId) != null) {
                                if (locationId == null) {
                                    locationIdBySeriesId.remove(seriesId);
                                } else {
                                    locationIdBySeriesId.put(seriesId, locationId);
                                }
                            } else if (locationId != null) {
                                locationIdBySeriesId.put(seriesId, locationId);
                            }
                            taskLocationsUpdated = true;
                        }
                    }
                }
            } else {
                taskLocationsUpdated = false;
            }
            HashMap tagGroups = AppUtils.getMap("tags", objects);
            if (tagGroups != null) {
                tagsUpdated = false;
                for (String groupKey : (Set<String>) tagGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, tagGroups);
                    if (group != null) {
                        for (String seriesId : (Set<String>) group.keySet()) {
                            Integer flags = (Integer) localChangeFlags.get(seriesId);
                            int flagValue;
                            if (flags != null) {
                                flagValue = flags;
                            } else {
                                flagValue = 0;
                            }
                            // Pending local tag changes are applied again after the merge
                            if ((flagValue & 2) == 2) {
                                pendingTagSeriesIds.add(seriesId);
                                continue;
                            }
                            // Tags may arrive either as a list of names or as a map keyed by name.
                            // Both are normalized to name -> "true". A value of any other type
                            // yields an empty map, and a null value passes null. Both are handed
                            // to updateTagsForList.
                            Object tagValue = group.get(seriesId);
                            if (tagValue != null) {
                                HashMap tags = new HashMap<>();
                                if (tagValue instanceof ArrayList) {
                                    ArrayList tagList = (ArrayList) tagValue;
                                    int size = tagList.size();
                                    for (int index = 0; index < size; index++) {
                                        tags.put((String) tagList.get(index), "true");
                                    }
                                } else if (tagValue instanceof HashMap) {
                                    for (String tag : (Set<String>) ((HashMap) tagValue).keySet()) {
                                        tags.put(tag, "true");
                                    }
                                }
                                updateTagsForList(seriesId, tags, false, false);
                            } else {
                                updateTagsForList(seriesId, null, false, false);
                            }
                            tagsUpdated = true;
                        }
                    }
                }
            } else {
                tagsUpdated = false;
            }
            HashMap tagPropertyGroups = AppUtils.getMap("tag_props", objects);
            if (tagPropertyGroups != null) {
                sortables.clear();
                tagPropsUpdated = false;
                for (String groupKey : (Set<String>) tagPropertyGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, tagPropertyGroups);
                    if (group != null) {
                        for (String tagName : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(tagName, group);
                            ItemMap tagProperties = tagPropertiesByName;
                            TagProperty existing = (TagProperty) tagProperties.get(tagName);
                            TagProperty tagProperty;
                            if (existing == null) {
                                tagProperty = new TagProperty();
                                existing = (TagProperty) tagProperties.putIfAbsent(tagName, tagProperty);
                                if (existing != null) {
                                    tagProperty = existing;
                                }
                            } else {
                                tagProperty = existing;
                            }
                            tagProperty.updateFromMap(fields);
                            Timestamp dateDeleted = tagProperty.getDateDeleted();
                            ItemMap seriesIdsByTag = this.seriesIdsByTag;
                            if (dateDeleted != null) {
                                tagProperties.remove(tagName);
                                seriesIdsByTag.remove(tagName);
                                tagsUpdated = true;
                            } else {
                                // A tag with a color or icon gets an empty entry in
                                // seriesIdsByTag, so the tag is known even before any series
                                // carries it. Deleting a tag property also drops the tag from
                                // seriesIdsByTag.
                                if (seriesIdsByTag.get(tagName) == null && (tagProperty.color != null || tagProperty.icon != null)) {
                                    seriesIdsByTag.put(tagName, new HashMap<>());
                                    tagsUpdated = true;
                                }
                                sortables.add(tagProperty);
                            }
                            tagPropsUpdated = true;
                        }
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.tags_sorting");
            } else {
                tagPropsUpdated = false;
            }
            HashMap sortingSchemeGroups = AppUtils.getMap("sorting_schemes", objects);
            if (sortingSchemeGroups != null) {
                for (String groupKey : (Set<String>) sortingSchemeGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, sortingSchemeGroups);
                    if (group != null) {
                        for (String schemeId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(schemeId, group);
                            // Sorting schemes are kept in SortConstants.comparator, not in this
                            // class. Deleted schemes are removed from that store by id.
                            AppDataSync sortSchemes = SortConstants.comparator;
                            SortOption2 scheme = sortSchemes.getSortOption(schemeId);
                            if (scheme == null) {
                                scheme = new SortOption2();
                                scheme.updateFromMap(fields);
                                sortSchemes.putSortOption(scheme);
                            } else {
                                scheme.updateFromMap(fields);
                            }
                            if (scheme.getDateDeleted() != null) {
                                ((ItemMap) sortSchemes.value).remove(scheme.id);
                            }
                        }
                    }
                }
            }
            HashMap contactGroups = AppUtils.getMap("contacts", objects);
            if (contactGroups != null) {
                sortables.clear();
                contactsUpdated = false;
                for (String groupKey : (Set<String>) contactGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, contactGroups);
                    if (group != null) {
                        for (String contactId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(contactId, group);
                            Contact contact = (Contact) contactsById.get(contactId);
                            if (contact == null) {
                                contact = new Contact();
                                contact.updateFromMap(fields);
                                // New contacts are stored under the id parsed from the fields,
                                // which may differ from the response key. A deleted contact stays
                                // in contactsById and is only kept out of the sort order.
                                contactsById.put(contact.id, contact);
                            } else {
                                contact.updateFromMap(fields);
                            }
                            if (contact.getDateDeleted() == null) {
                                sortables.add(contact);
                            }
                            // When a contact's id has changed, the entry still held under its
                            // previous id is dropped.
                            if (!contact.getId().equals(contact.previousId) && contactsById.containsKey(contact.previousId)) {
                                contactsById.remove(contact.previousId);
                            }
                            contactsUpdated = true;
                        }
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.contacts_sorting");
            } else {
                contactsUpdated = false;
            }
            HashMap sinkGroups = AppUtils.getMap("notification_sinks", objects);
            if (sinkGroups != null) {
                sinksUpdated = false;
                for (String groupKey : (Set<String>) sinkGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, sinkGroups);
                    if (group != null) {
                        for (String sinkId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(sinkId, group);
                            ItemMap notificationSinks = this.notificationSinks;
                            NotifSink sink = (NotifSink) notificationSinks.get(sinkId);
                            if (sink == null) {
                                sink = new NotifSink();
                                sink.updateFromMap(fields);
                                notificationSinks.put(sink.id, sink);
                            } else {
                                sink.updateFromMap(fields);
                            }
                            if (sink.getDateDeleted() != null) {
                                notificationSinks.remove(sink.id);
                            }
                            sinksUpdated = true;
                        }
                    }
                }
            } else {
                sinksUpdated = false;
            }
            HashMap reminderGroups = AppUtils.getMap("series_reminders", objects);
            if (reminderGroups != null) {
                remindersUpdated = false;
                for (String groupKey : (Set<String>) reminderGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, reminderGroups);
                    if (group != null) {
                        for (String reminderId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(reminderId, group);
                            Reminder reminder = (Reminder) remindersById.get(reminderId);
                            boolean isNew;
                            if (reminder == null) {
                                reminder = new Reminder();
                                reminder.updateFromMap(fields);
                                remindersById.put(reminder.id, reminder);
                                isNew = true;
                            } else {
                                reminder.updateFromMap(fields);
                                isNew = false;
                            }
                            if (reminder.getDateDeleted() != null) {
                                remindersById.remove(reminder.id);
                            }
                            // This is called for deleted reminders as well, after they have been
                            // removed from remindersById, with isNew telling whether the reminder
                            // was just created.
                            indexReminder(reminder, isNew);
                            remindersUpdated = true;
                        }
                    }
                }
            } else {
                remindersUpdated = false;
            }
            HashMap notificationGroups = AppUtils.getMap("notifications", objects);
            if (notificationGroups != null) {
                bellNotifsUpdated = false;
                for (String groupKey : (Set<String>) notificationGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, notificationGroups);
                    if (group != null) {
                        for (String notificationId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(notificationId, group);
                            ItemMap notifications = this.notifications;
                            BellNotification notification = (BellNotification) notifications.get(notificationId);
                            if (notification == null) {
                                notification = new BellNotification();
                                notification.updateFromMap(fields);
                                notifications.put(notification.id, notification);
                            } else {
                                notification.updateFromMap(fields);
                            }
                            if (notification.getDateDeleted() != null) {
                                notifications.remove(notification.id);
                            }
                        }
                        // Set once per non-null group, so a group with no entries still counts as
                        // an update. Favorites and file services behave the same way.
                        bellNotifsUpdated = true;
                    }
                }
            } else {
                bellNotifsUpdated = false;
            }
            HashMap favoriteGroups = AppUtils.getMap("favorites", objects);
            if (favoriteGroups != null) {
                sortables.clear();
                favoritesUpdated = false;
                for (String groupKey : (Set<String>) favoriteGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, favoriteGroups);
                    if (group != null) {
                        for (String favoriteId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(favoriteId, group);
                            Favorite favorite = (Favorite) favoritesById.get(favoriteId);
                            // A favorite is put in the map only after its fields are applied, so
                            // it is keyed by the parsed id and never by the response key.
                            if (favorite == null) {
                                favorite = new Favorite();
                            }
                            favorite.updateFromMap(fields);
                            if (favorite.getDateDeleted() != null) {
                                favoritesById.remove(favorite.id);
                            } else {
                                favoritesById.put(favorite.id, favorite);
                                sortables.add(favorite);
                            }
                        }
                        favoritesUpdated = true;
                    }
                }
                SortedSources.rebuildSortOrder(sortables, "source.favorites_sorting");
            } else {
                favoritesUpdated = false;
            }
            HashMap attachmentGroups = AppUtils.getMap("attachments", objects);
            if (attachmentGroups != null) {
                attachmentsUpdated = false;
                for (String groupKey : (Set<String>) attachmentGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, attachmentGroups);
                    if (group != null) {
                        for (String attachmentId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(attachmentId, group);
                            boolean isNew;
                            RtmAttachment attachment;
                            if ((attachment = (RtmAttachment) attachmentMap.get(attachmentId)) == null) {
                                isNew = true;
                            } else {
                                isNew = false;
                            }
                            if (isNew) {
                                attachment = new RtmAttachment();
                            }
                            attachment.updateFromMap(fields);
                            if (attachment.getDateDeleted() != null) {
                                attachmentMap.remove(attachment.id);
                            } else {
                                attachmentMap.put(attachment.id, attachment);
                            }
                            indexAttachment(attachment, isNew);
                            attachmentsUpdated = true;
                        }
                    }
                }
            } else {
                attachmentsUpdated = false;
            }
            HashMap fileServiceGroups = AppUtils.getMap("file_services", objects);
            if (fileServiceGroups != null) {
                fileServicesUpdated = false;
                for (String groupKey : (Set<String>) fileServiceGroups.keySet()) {
                    HashMap group = AppUtils.getMap(groupKey, fileServiceGroups);
                    if (group != null) {
                        for (String fileServiceId : (Set<String>) group.keySet()) {
                            HashMap fields = AppUtils.getMap(fileServiceId, group);
                            FileService fileService = (FileService) fileServicesById.get(fileServiceId);
                            if (fileService == null) {
                                fileService = new FileService();
                            }
                            fileService.updateFromMap(fields);
                            if (fileService.getDateDeleted() != null) {
                                fileServicesById.remove(fileService.id);
                            } else {
                                fileServicesById.put(fileService.id, fileService);
                            }
                        }
                        fileServicesUpdated = true;
                    }
                }
            } else {
                fileServicesUpdated = false;
            }
        } else {
            fileServicesUpdated = false;
            sinksUpdated = false;
            attachmentsUpdated = false;
            locationsUpdated = false;
            tagPropsUpdated = false;
            tagsUpdated = false;
            taskLocationsUpdated = false;
            contactsUpdated = false;
            remindersUpdated = false;
            taskLocationChanged = 0;
            listsUpdated = false;
            mapsUpdated = false;
            notesUpdated = false;
            tasksUpdated = false;
            favoritesUpdated = false;
            bellNotifsUpdated = false;
        }
        // Id remaps are applied after the objects, so anything merged under an old id above is
        // moved to its new id here.
        HashMap remaps = AppUtils.getMap("map", data);
        ArrayList<String> remappedListIds = new ArrayList<>();
        ArrayList<String> remappedLocationIds = new ArrayList<>();
        ItemMap tagsBySeriesId = this.tagsBySeriesId;
        ItemMap listIdRemap = this.listIdRemap;
        HashMap listRemap;
        boolean contactsRemapped;
        int hasTaskRemap;
        boolean locationsRemapped;
        if (remaps != null) {
            HashMap listIds = AppUtils.getMap("list", remaps);
            int hasListRemap;
            if (listIds != null && listIds.size() > 0) {
                hasListRemap = 1;
            } else {
                hasListRemap = 0;
            }
            if (hasListRemap != 0) {
                // A non-null listRemap later posts AppListIDRemapped and moves the stored list
                // preferences.
                listRemap = hasListRemap != 0 ? listIds : null;
                for (String oldId : (Set<String>) listIds.keySet()) {
                    String newId = AppUtils.getString(oldId, listIds);
                    // remappedListIds is a flat list of old, new pairs, e.g. ["a1", "b1", "a2",
                    // "b2"], handed to widgets.
                    listIdRemap.put(oldId, newId);
                    remappedListIds.add(oldId);
                    remappedListIds.add(newId);
                    TaskList taskList = (TaskList) listsById.get(oldId);
                    if (taskList != null) {
                        taskList.setId(newId);
                        listsById.put(newId, taskList);
                        listsById.remove(oldId);
                        // listIdRemap records the pair even when the list is not cached, but the
                        // object is re-keyed only when present.
                        remapObjectId("list", oldId, newId);
                    }
                }
                SortedSources.updateSorter("source.lists_sorting", listIds);
                SortedSources.updateSorter("source.smart_lists_sorting", listIds);
            } else {
                listRemap = null;
            }
            HashMap taskIds = AppUtils.getMap("task", remaps);
            HashMap seriesIds = AppUtils.getMap("series", remaps);
            if (taskIds != null && taskIds.size() > 0) {
                hasTaskRemap = 1;
            } else {
                hasTaskRemap = 0;
            }
            int hasSeriesRemap;
            if (seriesIds != null && seriesIds.size() > 0) {
                hasSeriesRemap = 1;
            } else {
                hasSeriesRemap = 0;
            }
            if (hasTaskRemap != 0) {
                // The task and series tables are filled before any object is moved, so the later
                // steps can resolve ids through them. Null targets are skipped.
                for (String oldId : (Set<String>) taskIds.keySet()) {
                    String newId = AppUtils.getString(oldId, taskIds);
                    if (newId != null) {
                        taskIdRemap.put(oldId, newId);
                    }
                }
            }
            ItemMap seriesIdRemap = this.seriesIdRemap;
            if (hasSeriesRemap != 0) {
                for (String oldId : (Set<String>) seriesIds.keySet()) {
                    String newId = AppUtils.getString(oldId, seriesIds);
                    if (newId != null) {
                        seriesIdRemap.put(oldId, newId);
                    }
                }
            }
            HashMap contactIds = AppUtils.getMap("contact", remaps);
            int hasContactRemap;
            if (contactIds != null && contactIds.size() > 0) {
                hasContactRemap = 1;
            } else {
                hasContactRemap = 0;
            }
            ItemMap contactIdRemap = this.contactIdRemap;
            if (hasContactRemap != 0) {
                contactsRemapped = false;
                for (String oldId : (Set<String>) contactIds.keySet()) {
                    Contact contact = (Contact) contactsById.get(oldId);
                    if (contact != null) {
                        // Contact remap values are field maps, not id strings. The new id is read
                        // from the contact after updating it. contactsRemapped becomes true even
                        // when no listed contact is cached.
                        contact.updateFromMap((HashMap) contactIds.get(oldId));
                        contactsById.remove(oldId);
                        contactsById.put(contact.getId(), contact);
                        contactIdRemap.put(oldId, contact.getId());
                        remapObjectId("contact", oldId, contact.getId());
                    }
                    contactsRemapped = true;
                }
                SortedSources.updateSorter("source.contacts_sorting", contactIds);
            } else {
                contactsRemapped = false;
            }
            // A series remap moves the tag, location, reminder and attachment indexes from the old
            // series id to the new one. It also rewrites the seriesId held by each reminder and
            // attachment.
            if (hasSeriesRemap != 0) {
                for (String oldSeriesId : (Set<String>) seriesIds.keySet()) {
                    String newSeriesId = AppUtils.getString(oldSeriesId, seriesIds);
                    HashMap seriesTags = (HashMap) tagsBySeriesId.get(oldSeriesId);
                    if (seriesTags != null) {
                        // The tags are copied before the old series is cleared, so the new series
                        // gets its own map rather than the one still held under the old id.
                        HashMap tagsCopy = new HashMap<>(seriesTags);
                        updateTagsForList(oldSeriesId, null, false, false);
                        updateTagsForList(newSeriesId, tagsCopy, false, false);
                    }
                    String locationId = (String) locationIdBySeriesId.get(oldSeriesId);
                    if (locationId != null) {
                        locationIdBySeriesId.remove(oldSeriesId);
                        locationIdBySeriesId.put(newSeriesId, locationId);
                    }
                    ItemMap remindersBySeriesId = this.remindersBySeriesId;
                    ArrayList seriesReminders = (ArrayList) remindersBySeriesId.get(oldSeriesId);
                    if (seriesReminders != null) {
                        remindersBySeriesId.remove(oldSeriesId);
                        remindersBySeriesId.put(newSeriesId, seriesReminders);
                        Iterator iterator = seriesReminders.iterator();
                        while (iterator.hasNext()) {
                            ((Reminder) iterator.next()).seriesId = newSeriesId;
                        }
                    }
                    ItemMap attachmentsBySeriesId = this.attachmentsBySeriesId;
                    ArrayList seriesAttachments = (ArrayList) attachmentsBySeriesId.get(oldSeriesId);
                    if (seriesAttachments != null) {
                        attachmentsBySeriesId.remove(oldSeriesId);
                        attachmentsBySeriesId.put(newSeriesId, seriesAttachments);
                        Iterator iterator = seriesAttachments.iterator();
                        while (iterator.hasNext()) {
                            ((RtmAttachment) iterator.next()).seriesId = newSeriesId;
                        }
                    }
                }
            }
            HashMap locationIds = AppUtils.getMap("location", remaps);
            if (locationIds != null) {
                locationsRemapped = false;
                for (String oldId : (Set<String>) locationIds.keySet()) {
                    String newId = AppUtils.getString(oldId, locationIds);
                    locationIdRemap.put(oldId, newId);
                    remappedLocationIds.add(oldId);
                    remappedLocationIds.add(newId);
                    Place place = (Place) locationsById.get(oldId);
                    if (place != null) {
                        place.setId(newId);
                        locationsById.put(newId, place);
                        locationsById.remove(oldId);
                        remapObjectId("location", oldId, newId);
                        // The geofence under the old id is removed and the place is registered
                        // again under its new id. This only happens when the sync is not instant.
                        removedGeofenceIds.add(oldId);
                        addedLocations.add(place);
                    }
                    locationsRemapped = true;
                }
                SortedSources.updateSorter("source.locations_sorting", locationIds);
            } else {
                locationsRemapped = false;
            }
            if (locationsRemapped) {
                // Iterates over a copy of the key set because values are replaced while iterating.
                for (String seriesId : new HashSet<>((Set<String>) locationIdBySeriesId.keySet())) {
                    String locationId = (String) locationIdBySeriesId.get(seriesId);
                    if (locationId != null) {
                        String newLocationId = (String) locationIds.get(locationId);
                        if (newLocationId != null) {
                            locationIdBySeriesId.put(seriesId, newLocationId);
                        }
                    }
                }
            }
            // Any list, contact, task or series remap walks every cached task once.
            if (hasListRemap != 0 || hasContactRemap != 0 || hasTaskRemap != 0 || hasSeriesRemap != 0) {
                HashMap movedTaskIds = new HashMap<>();
                for (String taskId : (Set<String>) tasksById.keySet()) {
                    // A task moved under its new id may be met again during this same walk.
                    // movedTaskIds, keyed by the new id, makes the second visit a no-op.
                    if (movedTaskIds.get(taskId) != null) {
                        continue;
                    }
                    Task2 task = (Task2) tasksById.get(taskId);
                    if (task != null) {
                        if (hasListRemap != 0) {
                            Object newListId = listIds.get(task.listId);
                            if (newListId != null && newListId instanceof String) {
                                task.setListId((String) newListId);
                            }
                        }
                        if (hasSeriesRemap != 0) {
                            Object newSeriesId = seriesIds.get(task.seriesId);
                            if (newSeriesId != null && newSeriesId instanceof String) {
                                task.seriesId = (String) newSeriesId;
                            }
                        }
                        if (hasContactRemap != 0) {
                            // Uses the cumulative contactIdRemap rather than this response's map,
                            // so contact remaps recorded earlier also apply.
                            String newContactId = (String) contactIdRemap.get(task.contactId);
                            if (newContactId != null) {
                                task.contactId = newContactId;
                            }
                        }
                        if (hasTaskRemap != 0) {
                            String oldTaskId = task.getId();
                            Object mappedId = taskIds.get(oldTaskId);
                            if (mappedId != null && mappedId instanceof String) {
                                String newTaskId = (String) mappedId;
                                movedTaskIds.put(newTaskId, Boolean.TRUE);
                                task.id = newTaskId;
                                tasksById.put(newTaskId, task);
                                tasksById.remove(oldTaskId);
                                HashMap children = (HashMap) childIdsByParentId.get(oldTaskId);
                                if (children != null) {
                                    for (String childId : (Set<String>) children.keySet()) {
                                        Task2 child = (Task2) tasksById.get(childId);
                                        if (child != null) {
                                            child.parentId = newTaskId;
                                        }
                                    }
                                    childIdsByParentId.put(newTaskId, children);
                                    childIdsByParentId.remove(oldTaskId);
                                }
                                String parentId = task.parentId;
                                if (parentId != null) {
                                    HashMap siblings = (HashMap) childIdsByParentId.get(parentId);
                                    if (siblings != null) {
                                        siblings.put(newTaskId, newTaskId);
                                        siblings.remove(oldTaskId);
                                    }
                                }
                                ArrayList participants = task.getParticipants();
                                if (participants != null) {
                                    for (Participant participant : (ArrayList<Participant>) participants) {
                                        participant.setTaskId(newTaskId);
                                    }
                                }
                                // The occurrence key uses the remapped series id. Its entry is
                                // dropped because the task now has a server id.
                                String seriesId = task.seriesId;
                                if (seriesIdRemap.containsKey(seriesId)) {
                                    seriesId = (String) seriesIdRemap.get(seriesId);
                                }
                                String occurrenceKey = i.n(seriesId, "_").append(task.occurrence).toString();
                                if ((String) taskIdBySeriesOccurrence.get(occurrenceKey) != null) {
                                    taskIdBySeriesOccurrence.remove(occurrenceKey);
                                }
                                // Every container that may refer to the task receives the whole
                                // taskIds map: its list, the tag properties of its series, its
                                // location, its contact, every smart list, every fixed context and
                                // its parent.
                                SyncObject taskList = (TaskList) getLists().get(task.listId);
                                if (taskList != null) {
                                    taskList.remapTaskIds(taskIds);
                                }
                                HashMap seriesTags = (HashMap) getTagsBySeries().get(seriesId);
                                if (seriesTags != null) {
                                    for (Map.Entry tagEntry : (Set<Map.Entry>) seriesTags.entrySet()) {
                                        SyncObject tagProperty = (TagProperty) getTagProperties().get(tagEntry.getKey());
                                        if (tagProperty != null) {
                                            tagProperty.remapTaskIds(taskIds);
                                        }
                                    }
                                }
                                String locationId = (String) getLocationIdsBySeries().get(seriesId);
                                if (locationId != null) {
                                    SyncObject location = (Place) getLocations().get(locationId);
                                    if (location != null) {
                                        location.remapTaskIds(taskIds);
                                    }
                                }
                                String contactId = task.contactId;
                                if (contactId != null) {
                                    SyncObject contact = (Contact) contactsById.get(contactId);
                                    if (contact != null) {
                                        contact.remapTaskIds(taskIds);
                                    }
                                }
                                for (TaskList list : (ArrayList<TaskList>) getListArray()) {
                                    if (list.isSmart()) {
                                        list.remapTaskIds(taskIds);
                                    }
                                }
                                for (FixedContext fixedContext : (Collection<FixedContext>) getFixedContexts().values()) {
                                    fixedContext.remapTaskIds(taskIds);
                                }
                                String currentParentId = task.parentId;
                                if (currentParentId != null) {
                                    // The parent may already have moved in this pass, so it is
                                    // looked up under the remapped id first and then under the
                                    // stored parentId.
                                    SyncObject parent = (Task2) tasksById.get(getRemappedTaskId(currentParentId));
                                    if (parent == null) {
                                        parent = (Task2) tasksById.get(task.parentId);
                                    }
                                    if (parent != null) {
                                        parent.remapTaskIds(taskIds);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            HashMap noteIds = AppUtils.getMap("note", remaps);
            int hasNoteRemap;
            if (noteIds != null && noteIds.size() > 0) {
                hasNoteRemap = 1;
            } else {
                hasNoteRemap = 0;
            }
            if (hasNoteRemap != 0) {
                for (String oldId : (Set<String>) noteIds.keySet()) {
                    Object newId = noteIds.get(oldId);
                    if (newId != null && newId instanceof String) {
                        noteIdRemap.put(oldId, (String) newId);
                    }
                }
            }
            if (hasNoteRemap != 0 || hasSeriesRemap != 0) {
                HashMap movedNoteIds = new HashMap<>();
                int notesRemapped = 0;
                for (String noteId : (Set<String>) notesById.keySet()) {
                    if (movedNoteIds.get(noteId) == null) {
                        Note note = (Note) notesById.get(noteId);
                        if (note != null) {
                            if (hasNoteRemap != 0) {
                                Object mappedId = noteIds.get(noteId);
                                if (mappedId != null && mappedId instanceof String) {
                                    movedNoteIds.put(noteId, new Boolean(true));
                                    String newNoteId = (String) mappedId;
                                    note.setId(newNoteId);
                                    notesById.put(newNoteId, note);
                                    notesById.remove(noteId);
                                    notesRemapped = 1;
                                }
                            }
                            if (hasSeriesRemap != 0) {
                                Object newSeriesId = seriesIds.get(note.seriesId);
                                if (newSeriesId != null && newSeriesId instanceof String) {
                                    note.setSeriesId((String) newSeriesId);
                                    notesRemapped = 1;
                                }
                            }
                        }
                    }
                }
                // The per-series note index is rebuilt only when a note id or series id actually
                // moved.
                if (notesRemapped != 0) {
                    rebuildNotesBySeries();
                    notesUpdated = true;
                }
            }
            HashMap reminderIds = AppUtils.getMap("reminder", remaps);
            if (reminderIds != null) {
                for (String oldId : (Set<String>) reminderIds.keySet()) {
                    String newId = AppUtils.getString(oldId, reminderIds);
                    reminderIdRemap.put(oldId, newId);
                    Reminder reminder = (Reminder) remindersById.get(oldId);
                    if (reminder != null) {
                        remindersById.remove(oldId);
                        reminder.id = newId;
                        remindersById.put(newId, reminder);
                    }
                }
            }
            HashMap attachmentIds = AppUtils.getMap("attachment", remaps);
            if (attachmentIds != null) {
                for (String oldId : (Set<String>) attachmentIds.keySet()) {
                    String newId = AppUtils.getString(oldId, attachmentIds);
                    attachmentIdRemap.put(oldId, newId);
                    RtmAttachment attachment = (RtmAttachment) attachmentMap.get(oldId);
                    if (attachment != null) {
                        attachmentMap.remove(oldId);
                        attachment.id = newId;
                        attachmentMap.put(newId, attachment);
                    }
                }
            }
            HashMap fileServiceIds = AppUtils.getMap("file_service", remaps);
            if (fileServiceIds != null) {
                for (String oldId : (Set<String>) fileServiceIds.keySet()) {
                    String newId = AppUtils.getString(oldId, fileServiceIds);
                    fileServiceIdRemap.put(oldId, newId);
                    FileService fileService = (FileService) fileServicesById.get(oldId);
                    if (fileService != null) {
                        fileServicesById.remove(oldId);
                        fileService.id = newId;
                        fileServicesById.put(newId, fileService);
                    }
                }
            }
            HashMap favoriteIds = AppUtils.getMap("favorite", remaps);
            if (favoriteIds != null) {
                for (String oldId : (Set<String>) favoriteIds.keySet()) {
                    String newId = AppUtils.getString(oldId, favoriteIds);
                    favoriteIdRemap.put(oldId, newId);
                    Favorite favorite = (Favorite) favoritesById.get(oldId);
                    if (favorite != null) {
                        favoritesById.remove(oldId);
                        favorite.id = newId;
                        favoritesById.put(newId, favorite);
                    }
                }
                SortedSources.updateSorter("source.favorites_sorting", favoriteIds);
            }
            // Any non-empty remap counts as a maps update
            checkRemaps: {
                if (!mapsUpdated) {
                    Iterator iterator = remaps.keySet().iterator();
                    HashMap remap;
                    do {
                        if (!iterator.hasNext()) {
                            break checkRemaps;
                        }
                        remap = AppUtils.getMap((String) iterator.next(), remaps);
                    } while (remap == null || remap.size() <= 0);
                    mapsUpdated = true;
                }
            }
        } else {
            locationsRemapped = false;
            listRemap = null;
            contactsRemapped = false;
            hasTaskRemap = 0;
        }
        if (notesUpdated) {
            Bundle bundle = new Bundle();
            bundle.putString("AppNotes", DataUtils.encode(changedNoteIds));
            postNotification(bundle, "AppNotes");
        }
        int locationsChanged;
        // AppTaskLocationChanged is posted only when the places themselves did not change.
        // Otherwise the wider AppLocationsChanged is posted instead.
        if (!locationsUpdated && !locationsRemapped) {
            if (taskLocationsUpdated || taskLocationChanged != 0) {
                postNotification(null, "AppTaskLocationChanged");
            }
            locationsChanged = 0;
        } else {
            postNotification(null, "AppLocationsChanged");
            locationsChanged = 1;
        }
        boolean listsRemapped;
        if (listRemap != null) {
            postNotification(null, "AppListIDRemapped");
            // The saved task list and launch list follow a list remap. If a saved list is neither
            // remapped nor still cached, it falls back: the task list to getDefaultListId() and
            // the launch list to "3". These checks only run when some list was remapped.
            String tasksListId = (String) getPreference(null, "set.tasks.list");
            if (tasksListId != null) {
                String newId = (String) listIdRemap.get(tasksListId);
                if (newId != null) {
                    setPreference(newId, "set.tasks.list");
                } else if ((TaskList) listsById.get(tasksListId) == null) {
                    setPreference(getDefaultListId(), "set.tasks.list");
                }
            }
            String launchListId = (String) getPreference(null, "set.launch.list");
            if (launchListId != null) {
                String newId = (String) listIdRemap.get(launchListId);
                if (newId != null) {
                    setPreference(newId, "set.launch.list");
                } else if ((TaskList) listsById.get(launchListId) == null) {
                    setPreference("3", "set.launch.list");
                }
            }
            listsRemapped = true;
        } else {
            listsRemapped = false;
        }
        if (renamedLists.size() > 0) {
            postNotification(null, "AppTaskListRenamed");
        }
        if (renamedLocations.size() > 0) {
            postNotification(null, "AppTaskLocationRenamed");
        }
        // Equivalent to remindersUpdated || hasTaskRemap != 0 || tasksUpdated || locationsChanged
        // != 0.
        if ((remindersUpdated ? 1 : hasTaskRemap != 0 || tasksUpdated ? 1 : locationsChanged) != 0) {
            boolean tasksChanged;
            if (!tasksUpdated && hasTaskRemap == 0) {
                tasksChanged = false;
            } else {
                tasksChanged = true;
            }
            if (tasksChanged) {
                // isDirty is cleared only when tasks were merged or remapped.
                isDirty = false;
            }
            Boolean locationsFlag = locationsRemapped || locationsUpdated;
            Boolean tasksFlag = tasksChanged;
            Boolean remindersFlag = tasksChanged || remindersUpdated;
            AnalyticsTracker.post("fromSync", Boolean.TRUE, "locations", locationsFlag, "tasks", tasksFlag, "reminders", remindersFlag);
            // An instant sync refreshes all three widget kinds. Otherwise only the list and 1x1
            // widgets are refreshed, and only when tasks were updated.
            if (instantSync) {
                RTMWidget4by1.sendUpdate(this, null);
                RTMAppWidgetListProvider.updateAllWidgets(this, null);
                RTMWidget1by1.updateAllWidgets(this, null);
            } else if (tasksUpdated) {
                RTMAppWidgetListProvider.updateAllWidgets(this, null);
                RTMWidget1by1.updateAllWidgets(this, null);
            }
        } else if (listsUpdated || listsRemapped || locationsRemapped || locationsUpdated) {
            Bundle bundle = new Bundle();
            if (listsUpdated || listsRemapped) {
                Bundle listBundle = new Bundle();
                listBundle.putBoolean("listsUpdateOnly", listsUpdated || listsRemapped);
                listBundle.putStringArrayList("remappedListArray", remappedListIds);
                bundle.putBoolean("listsUpdateOnly", listsUpdated || listsRemapped);
                bundle.putStringArrayList("remappedListArray", remappedListIds);
                RTMAppWidgetListProvider.updateAllWidgets(this, listBundle);
            }
            if (locationsUpdated || locationsRemapped) {
                bundle.putBoolean("locationsUpdateOnly", locationsUpdated || locationsRemapped);
                bundle.putStringArrayList("remappedLocationsArray", remappedLocationIds);
            }
            if (listsUpdated || listsRemapped || locationsUpdated || locationsRemapped) {
                RTMWidget1by1.updateAllWidgets(this, bundle);
            }
        }
        // A non-instant sync applies the incremental geofence removals and additions. An instant
        // sync registers everything again if location permission is held, and otherwise sets
        // location alerts to "off".
        if (!instantSync) {
            if (removedGeofenceIds.size() > 0) {
                // Removal comes before registration, so a remapped place drops its old id before
                // the new one is added.
                LocationServices.getGeofencingClient(instance).removeGeofences(removedGeofenceIds);
            }
            if (addedLocations.size() > 0) {
                HashMap locationsToWatch = new HashMap<>();
                for (Place place : (ArrayList<Place>) addedLocations) {
                    locationsToWatch.put(place.id, place);
                }
                GeofenceManager.addGeofences(locationsToWatch);
            }
        } else if (hasLocationPermission()) {
            GeofenceManager.registerGeofencesIfEnabled();
        } else {
            setPreference("off", "set.locations.alerttype");
        }
        boolean madeChanges;
        // attachmentsUpdated and fileServicesUpdated are not part of this test. A response that
        // only touches those returns false.
        if (!listsUpdated && !tasksUpdated && !locationsUpdated && !taskLocationsUpdated && !tagsUpdated && !notesUpdated && !mapsUpdated && !tagPropsUpdated && !contactsUpdated && !sinksUpdated && !remindersUpdated && !bellNotifsUpdated && !favoritesUpdated) {
            madeChanges = false;
        } else {
            madeChanges = true;
        }
        if (madeChanges) {
            // Dirty tasks that this response touched are collected with their ids mapped to server
            // ids. Their pending edits are then stored under the current ids.
            if (remappedTaskIds.size() > 0 || dirtyTaskMap.size() > 0) {
                ArrayList changedTasks = new ArrayList<>(keptDirtyTaskIds.size());
                for (String taskId : (Set<String>) dirtyTaskMap.keySet()) {
                    if (keptDirtyTaskIds.contains(taskId)) {
                        String newId = (String) taskIdRemap.get(taskId);
                        Task2 task = (Task2) dirtyTaskMap.get(taskId);
                        if (newId != null) {
                            task.id = newId;
                            task.seriesId = getRemappedId(task.seriesId);
                        }
                        changedTasks.add(task);
                    }
                }
                if (remappedTaskIds.size() > 0) {
                    // Children of tasks re-keyed during the task merge are pointed at the new
                    // parent id. They are collected so that change is persisted, and the sibling
                    // entry in the grandparent's set moves to the new id.
                    for (ArrayList idPair : (ArrayList<ArrayList>) remappedTaskIds) {
                        String oldId = (String) idPair.get(0);
                        String newId = (String) idPair.get(1);
                        HashMap children = (HashMap) childIdsByParentId.get(oldId);
                        if (children != null) {
                            for (String childId : (Set<String>) children.keySet()) {
                                Task2 child = (Task2) tasksById.get(childId);
                                if (child != null) {
                                    child.parentId = newId;
                                    changedTasks.add(child);
                                }
                            }
                            childIdsByParentId.remove(oldId);
                        }
                        Task2 task = (Task2) tasksById.get(newId);
                        if (task != null) {
                            String parentId = task.parentId;
                            if (parentId != null) {
                                HashMap siblings = (HashMap) childIdsByParentId.get(parentId);
                                if (siblings != null) {
                                    siblings.put(newId, newId);
                                    siblings.remove(oldId);
                                }
                            }
                        }
                    }
                }
                Task2.storeRemapped(remappedTaskIds, changedTasks);
            }
            // Pending local tag and location changes are sent again after all remaps, under the
            // current series id. They are read from the local indexes that the merge left
            // untouched.
            if (pendingTagSeriesIds.size() > 0) {
                for (String seriesId : (HashSet<String>) pendingTagSeriesIds) {
                    String currentId = getRemappedId(seriesId);
                    setTagsForSeries(currentId, (HashMap) tagsBySeriesId.get(currentId));
                }
            }
            if (pendingLocationSeriesIds.size() > 0) {
                for (String seriesId : (HashSet<String>) pendingLocationSeriesIds) {
                    String currentId = getRemappedId(seriesId);
                    setLocationForSeries(currentId, (String) locationIdBySeriesId.get(currentId));
                }
            }
            postNotification(AppUtils.bundleOf("syncMadeChanges", madeChanges, "listsUpdated", listsUpdated, "tagsUpdated", tagsUpdated, "locationsUpdated", locationsUpdated,
                    "taskLocationsUpdated", taskLocationsUpdated, "tasksUpdated", tasksUpdated, "notesUpdated", notesUpdated, "mapsUpdated", mapsUpdated,
                    "tagPropsUpdated", tagPropsUpdated, "contactsUpdated", contactsUpdated, "nsinksUpdated", sinksUpdated, "remindersUpdated", remindersUpdated,
                    "bellNotifsUpdated", bellNotifsUpdated, "favoritesUpdated", favoritesUpdated, "attachmentsUpdated", attachmentsUpdated, "fileServicesUpdated",
                    fileServicesUpdated, "listsRenamed", renamedLists.size() > 0, "locationsRenamed", renamedLocations.size() > 0, "locationsRemapped", locationsRemapped,
                    "listsRemapped", listsRemapped, "contactsRemapped", contactsRemapped), "AppSyncUpdatedDataWithChanges");
            if (listsUpdated || tagsUpdated || locationsUpdated || contactsUpdated) {
                postNotification(AppUtils.bundleOf("value", 0, "notificationFromSync", Boolean.TRUE), "AppListViewReload");
            }
            // AppTaskChanged is posted after every sync that made changes, whatever kind changed.
            postNotification(AppUtils.bundleOf("notificationFromSync", Boolean.TRUE), "AppTaskChanged");
        } else if (listsRemapped || locationsRemapped || contactsRemapped) {
            postNotification(AppUtils.bundleOf("locationsRemapped", locationsRemapped, "listsRemapped", listsRemapped, "contactsRemapped", contactsRemapped),
                    "AppSyncUpdatedDataWithChanges");
        }
        return madeChanges;
    }
}
