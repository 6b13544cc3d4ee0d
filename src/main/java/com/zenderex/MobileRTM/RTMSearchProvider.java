/*
 * Read-only content provider that serves search suggestions for the "mobilertm" authority. A
 * suggestion query takes the last path segment as lowercase search text, filters the application's
 * in-memory tasks, drops notes and null entries, and sorts by the stored sort preference. It
 * returns one row for each task whose list is known. Shortcut URIs get a null cursor, and insert,
 * update and delete change nothing. Comparators are built lazily and cached on the provider
 * instance, so later queries reuse them.
 */
package com.zenderex.MobileRTM;

import app.recurrence.SortComparator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import app.filter.SearchQuery;

import app.qualedex.AppUtils;
import app.qualedex.ItemMap;

import search.TaskFilter;

import java.util.ArrayList;
import java.util.Collections;

import app.model.TaskList;
import app.model.Task;

public class RTMSearchProvider extends ContentProvider {
    /**
     * Each row fills these in order: task id, task name, list name, then the task id again as
     * intent data.
     */
    public static final String[] columns;
    public static final UriMatcher uriMatcher;
    /**
     * Each is created the first time its sort order is requested and then reused.
     */
    public SortComparator defaultComparator = null;
    public SortComparator nameComparator = null;
    public SortComparator priorityComparator = null;

    static {
        // Unmatched URIs give -1. Code 0 means a suggestion query and 1 a shortcut lookup, each
        // with or without a trailing segment.
        UriMatcher uriMatcher2 = new UriMatcher(-1);
        uriMatcher2.addURI("mobilertm", "search_suggest_query", 0);
        uriMatcher2.addURI("mobilertm", "search_suggest_query/*", 0);
        uriMatcher2.addURI("mobilertm", "search_suggest_shortcut", 1);
        uriMatcher2.addURI("mobilertm", "search_suggest_shortcut/*", 1);
        uriMatcher = uriMatcher2;
        columns = new String[]{"_id", "suggest_text_1", "suggest_text_2", "suggest_intent_data"};
    }

    /**
     * Always reports zero rows deleted.
     */
    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    /**
     * Queries give a directory type and shortcuts an item type. Any other URI is rejected.
     */
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == 0) {
            return "vnd.android.cursor.dir/vnd.android.search.suggest";
        }
        if (match == 1) {
            return "vnd.android.cursor.item/vnd.android.search.suggest";
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    /**
     * Selection, selection arguments and sort order must all be empty, because filtering and
     * ordering come only from the URI and the stored preference.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }
        int match = uriMatcher.match(uri);
        String searchText = null;
        // A shortcut URI returns null without touching application data.
        if (match != 0) {
            if (match != 1) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            if (uri.getPathSegments().size() > 1) {
                uri.getLastPathSegment();
            }
            return null;
        }
        if (uri.getPathSegments().size() > 1) {
            searchText = uri.getLastPathSegment().toLowerCase();
        }
        String[] columnNames = columns;
        MatrixCursor cursor;
        try {
            RTMApplication application = RTMApplication.instance;
            application.awaitReady();
            ItemMap tasks = application.tasksById;
            ItemMap lists = application.listCacheA;
            // The preference defaults to "0". A non-numeric value throws here and ends in the
            // empty cursor below. 1 selects SortComparator(6), 2 selects 9, and any other number
            // selects 10.
            int sortOrderPref = Integer.parseInt((String) application.getPreference("0", "set.tasks.sortorder"));
            SearchQuery searchQuery = new SearchQuery(searchText);
            ArrayList found = new TaskFilter(tasks, (ArrayList) searchQuery.terms, false).search(true, false);
            // Notes are left out of the suggestions.
            ArrayList filtered = new ArrayList<>();
            for (Task task : (ArrayList<Task>) found) {
                if (task != null && !task.isNote) {
                    filtered.add(task);
                }
            }
            if (sortOrderPref == 1) {
                if (nameComparator == null) {
                    nameComparator = new SortComparator(6);
                }
                Collections.sort(filtered, nameComparator);
            } else if (sortOrderPref == 2) {
                if (priorityComparator == null) {
                    priorityComparator = new SortComparator(9);
                }
                Collections.sort(filtered, priorityComparator);
            } else {
                if (defaultComparator == null) {
                    defaultComparator = new SortComparator(10);
                }
                Collections.sort(filtered, defaultComparator);
            }
            cursor = new MatrixCursor(columnNames);
            for (Task task : (ArrayList<Task>) filtered) {
                TaskList list = (TaskList) lists.get(task.listId);
                // A task whose listId is missing from listCacheA gets no row.
                if (list != null) {
                    String[] row = new String[4];
                    String id = row[0] = task.taskId;
                    row[1] = task.name;
                    row[2] = list.getName();
                    row[3] = id;
                    cursor.addRow(row);
                }
            }
        } catch (Exception e) {
            AppUtils.logException("RTMSearchProvider", "getSuggestions threw", e);
            cursor = new MatrixCursor(columnNames);
        }
        return cursor;
    }

    /**
     * Always reports zero rows updated.
     */
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }
}
