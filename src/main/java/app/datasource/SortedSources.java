/*
 * Static helpers that return the sidebar collections (contacts, favorites, lists, smart lists,
 * locations), each sorted either by a user-defined order or by a fallback comparator. A user order
 * is used only when its preference key is switched on. Its ItemOrder is cached per key in
 * sorterCache and built on first use from each item's prev-id link. rebuildSortOrder or
 * updateSorter adjusts it, and it is written back as JSON under "sorter_" plus the key. The cache
 * is static and shared by every caller.
 */
package app.datasource;

import app.model.Contact;
import app.model.FixedContext;
import app.model.Place;
import app.model.SortableList;
import app.model.TaskContext;
import app.model.TaskList;
import app.recurrence.SortComparator;
import app.qualedex.AppUtils;
import app.tasks.sort.ItemOrder;
import app.tasks.sort.ItemOrderComparator;
import app.tasks.sort.TaskComparator;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SortedSources {
    public static final RTMApplication app = RTMApplication.instance;
    /**
     * Maps a preference key to its ItemOrder; getOrCreateSorter treats an entry with an empty
     * parent map as missing and rebuilds it.
     */
    public static final HashMap sorterCache = new HashMap(7);

    public static boolean isSortingEnabled(String s) {
        // The preference defaults to noneCode and must hold an Integer; only someCode turns
        // ordering on.
        Integer check = (Integer) app.getPreference(AppUtils.noneCode, s);
        return check.equals(AppUtils.someCode);
    }

    public static ArrayList getSortedContacts() {
        // The list from getLocationValues has hidden entries removed and is sorted in place before
        // being returned.
        ArrayList contacts = app.getLocationValues();
        SidebarAdapter.removeHidden(contacts);
        ItemOrder sorter = getOrCreateSorter(contacts, "source.contacts_sorting");
        if (sorter != null) {
            ItemOrderComparator comp = new ItemOrderComparator(sorter, 0);
            Collections.sort(contacts, comp);
        } else {
            SortComparator comp2 = new SortComparator(5);
            Collections.sort(contacts, comp2);
        }
        return contacts;
    }

    public static ArrayList getSortedFavorites() {
        RTMApplication app = SortedSources.app;
        // Copies the favorites and walks backwards, dropping entries whose target is gone. Lists,
        // places and contacts are also dropped when their deleted date is set. Tags are dropped
        // when no filterCache entry exists, and any other type when no fixed context has that id.
        ArrayList faves = new ArrayList(app.favorites.values());
        for (int i = faves.size() - 1; i >= 0; --i) {
            TaskContext context = (TaskContext) faves.get(i);
            if (context.ctxType.equals("list")) {
                TaskList list = (TaskList) app.listCacheA.get(context.ctxId);
                if (list == null || list.dateDeleted != null) faves.remove(i);
            } else if (context.ctxType.equals("location")) {
                Place place = (Place) app.filters.get(context.ctxId);
                if (place == null || place.dateDeleted != null) faves.remove(i);
            } else if (context.ctxType.equals("contact")) {
                Contact contact = (Contact) app.contactsById.get(context.ctxId);
                if (contact == null || contact.dateDeleted != null) faves.remove(i);
            } else if (context.ctxType.equals("tag")) {
                HashMap tasks = (HashMap) app.filterCache.get(context.ctxId);
                if (tasks == null) faves.remove(i);
            } else {
                FixedContext fixed = (FixedContext) app.fixedContexts.get(context.ctxId);
                if (fixed == null) faves.remove(i);
            }

        }

        ItemOrder sorter = getOrCreateSorter(faves, "source.favorites_sorting");
        if (sorter != null) {
            ItemOrderComparator comp = new ItemOrderComparator(sorter, 1);
            Collections.sort(faves, comp);
        } else {
            TaskComparator comp2 = new TaskComparator(faves);
            Collections.sort(faves, comp2);
        }
        return faves;
    }

    public static ArrayList getSortedLists() {
        RTMApplication app = SortedSources.app;
        ArrayList lists = app.getTasks();
        // filterLists strips deleted, smart, position-1 and first-list entries from this list in
        // place; the smart lists it returns are not used here.
        filterLists(lists, app);
        ItemOrder sorter = getOrCreateSorter(lists, "source.lists_sorting");
        if (sorter != null) {
            ItemOrderComparator comp = new ItemOrderComparator(sorter, 2);
            Collections.sort(lists, comp);
        } else {
            SortComparator comp2 = new SortComparator(7);
            Collections.sort(lists, comp2);
        }
        return lists;
    }

    public static ArrayList getSortedLocations() {
        boolean enabled = isSortingEnabled("source.locations_sorting");
        RTMApplication app = SortedSources.app;
        // When ordering is enabled, getOrCreateSorter never returns null, so the comparator always
        // has an order. When it is disabled, the application's list is returned without further
        // sorting.
        if (enabled) {
            ArrayList arrayList = new ArrayList(app.filters.values());
            ItemOrder sorter = SortedSources.getOrCreateSorter(arrayList, "source.locations_sorting");
            ItemOrderComparator comp = new ItemOrderComparator(sorter, 3);
            Collections.sort(arrayList, comp);
            return arrayList;
        } else {
            return app.getLists(false, true);
        }
    }

    public static ArrayList getSortedSmartLists() {
        RTMApplication app = SortedSources.app;
        ArrayList smartLists = app.getTasks();
        // Keeps only the smart lists that filterLists separates out, in reverse of their original
        // order, then sorts them like the regular lists but under their own key.
        smartLists = filterLists(smartLists, app);
        ItemOrder sorter = getOrCreateSorter(smartLists, "source.smart_lists_sorting");
        if (sorter != null) {
            ItemOrderComparator comp = new ItemOrderComparator(sorter, 2);
            Collections.sort(smartLists, comp);
        } else {
            SortComparator comp2 = new SortComparator(7);
            Collections.sort(smartLists, comp2);
        }
        return smartLists;
    }

    public static void updateSorter(String key, HashMap hashMap) {
        // Does nothing unless the mapping and the cached order are both non-empty and applyMapping
        // returns a map. In that case a new ItemOrder replaces the cache entry and is saved.
        if (hashMap.size() > 0) {
            ItemOrder sorter = (ItemOrder) sorterCache.get(key);
            if (sorter != null && sorter.parentMap().size() > 0) {
                HashMap newMap = sorter.applyMapping(hashMap);
                if (newMap != null) {
                    ItemOrder newSorter = new ItemOrder(newMap);
                    sorterCache.put(key, newSorter);
                    saveSorter(newSorter, key);
                }
            }
        }
    }

    public static void rebuildSortOrder(ArrayList arrayList, String key) {
        // Runs only when the key is enabled and a non-empty order is cached. Items are indexed
        // both ways by prev-id; when a prev-id repeats, the first item keeps it and later ones are
        // only logged.
        ItemOrder sorter = (ItemOrder) sorterCache.get(key);
        boolean enabled = SortedSources.isSortingEnabled(key);
        if (enabled && sorter != null && sorter.parentMap().size() > 0) {
            HashMap prevById = new HashMap(arrayList.size());
            HashMap idByPrev = new HashMap(arrayList.size());
            Iterator loop = arrayList.iterator();
            while (loop.hasNext()) {
                SortableList item = (SortableList) loop.next();
                if (item.getPrevId() != null) {
                    if (idByPrev.containsKey(item.getPrevId())) {
                        AppUtils.logDebug("RTM", "[RTMSortableDataSource] There should not be duplicates of prev-id. Server/Client error.");
                    } else {
                        prevById.put(item.getId(), item.getPrevId());
                        idByPrev.put(item.getPrevId(), item.getId());
                    }
                }
            }

            // Follow each chain that starts at a prev-id which is not itself an item
            Iterator loop2 = idByPrev.keySet().iterator();
            while (loop2.hasNext()) {
                String key2 = (String) loop2.next();
                if (!prevById.containsKey(key2)) {
                    // Example: B (prev A) and C (prev B), with A not in the list, give idByPrev
                    // {A:B, B:C}. Only A starts a chain, collected as [B, C] and passed to
                    // computeMoves with [A].
                    ArrayList array = new ArrayList(idByPrev.size());
                    String prevId = (String) idByPrev.get(key2);
                    while (prevId != null) {
                        array.add(prevId);
                        prevId = (String) idByPrev.get(prevId);
                    }

                    if (array.size() > 0) {
                        sorter.computeMoves(array, AppUtils.stringListOf(key2));
                    }
                }
            }

            // The order is saved even when no chain was found.
            saveSorter(sorter, key);
        }
    }

    public static void addItemToSorter(SortableList item, String key) {
        // A single item forms a chain of itself after its prev-id, if it has one.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(item);
        rebuildSortOrder(arrayList, key);
    }

    public static void saveSorter(ItemOrder itemOrder, String key) {
        // An empty parent map is never written, so a stored order is never replaced by an empty
        // one.
        HashMap hashMap = itemOrder.parentMap();
        if (hashMap.size() > 0) {
            app.putPreference(AppUtils.objectToJson(hashMap), "sorter_".concat(key));
        }
    }

    public static ArrayList filterLists(ArrayList all, RTMApplication app) {
        // Mutates all in place, walking backwards. Deleted lists, lists with position 1 and the
        // first list are dropped, while smart lists that aren't deleted move into the returned
        // list. For example, [a, s1, b, s2] with s1 and s2 smart leaves [a, b] and returns [s2,
        // s1].
        ArrayList special = new ArrayList(all.size());
        for (int i = all.size() - 1; i >= 0; --i) {
            TaskList l = (TaskList) all.get(i);
            int type = l.position;
            if (l.dateDeleted != null) {
                all.remove(i);
            } else if (l.isSmart()) {
                special.add(l);
                all.remove(i);
            } else if (type == 1) {
                all.remove(i);
            } else if (l.id.equalsIgnoreCase(app.getFirstListId())) {
                all.remove(i);
            }
        }

        return special;
    }

    public static ItemOrder getOrCreateSorter(ArrayList arrayList, String key) {
        // Returns null when ordering is off. Otherwise a cached non-empty order is reused; if
        // there is none, a new order is built from item id to prev-id. The build skips items
        // without a prev-id and later items that repeat one, and the result is cached even when it
        // is empty.
        if (SortedSources.isSortingEnabled(key)) {
            ItemOrder sorter = (ItemOrder) sorterCache.get(key);
            if (sorter == null || sorter.parentMap().size() == 0) {
                HashMap prevById = new HashMap(arrayList.size());
                HashMap idByPrev = new HashMap(arrayList.size());
                Iterator loop = arrayList.iterator();
                while (loop.hasNext()) {
                    SortableList item = (SortableList) loop.next();
                    if (item.getPrevId() != null) {
                        if (idByPrev.containsKey(item.getPrevId())) {
                            AppUtils.logDebug("RTM", "[RTMSortableDataSource] There should not be duplicates of prev-id. Server/Client error.");
                        } else {
                            prevById.put(item.getId(), item.getPrevId());
                            idByPrev.put(item.getPrevId(), item.getId());
                        }
                    }
                }

                sorter = new ItemOrder(prevById);
                sorterCache.put(key, sorter);
            }

            return sorter;
        } else {
            return null;
        }
    }
}
