/*
 * Holds one typed value per instance and, when that value is the RTMApplication, applies local
 * data changes to lists, contacts, notes, tags, favorites, reminders, file services and tasks.
 * Save methods update RTMApplication's in-memory maps and queue database writes on
 * DatabaseHolder.writer. For lists, tags and favorites they also add the item to its SortedSources
 * sorter, and several saves then post events, toasts or widget refreshes. Switching an item's sort
 * key to "4" makes sortItems freeze its current task order as predecessor ids, and collectSubtasks
 * does the same for subtasks. Other types back small helpers: a BitSet int set, an atomic flag, a
 * bitmap cache, preset sort schemes, a listener set and a Drive token callback.
 */
package app.tasks;

import app.filter.SearchQuery;
import app.recurrence.SortComparator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.UserCredentials;
import com.google.api.services.drive.Drive;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.events.AnalyticsTracker;

import app.collections.IndexedValue;
import app.common.ValuePair;

import app.datasource.AbstractDueSection;
import app.datasource.FixedDataSource;
import app.datasource.ListsSection;
import app.datasource.SidebarAdapter;
import app.datasource.SidebarItem;
import app.datasource.SortedSources;

import app.datetime.RecurrenceParser;

import app.events.EventBus;

import app.messaging.MessageCallback;

import app.model.Contact;
import app.model.TaskContext;
import app.model.FileService;
import app.model.ItemBase;
import app.model.ListPermission;
import app.model.Note;
import app.model.Place;
import app.model.Reminder;
import app.model.RtmAttachment;
import app.model.SortableList;
import app.model.TagProperty;
import app.model.TaskList;
import app.model.Task;

import app.net.ChangeListener;


import app.rtm.RtmIndexPath;

import app.qualedex.AppUtils;
import app.qualedex.AttachmentServiceConnector;
import app.qualedex.DriveSetupTask;
import app.qualedex.ItemMap;

import app.style.ButtonStyleResolver;

import app.tasks.sort.SortConstants;
import app.tasks.sort.SortOption;
import app.tasks.sort.SortSetting;

import text.StringUtils;

import app.theme2.ThemeManager;

import app.ui.UndoToastView;

import app.listdrag.CellSwipeListener;

import time.Timestamp;

import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.DatabaseWriteTask;
import database.OperationBatch;
import database.SqlOperation;

import search.TaskFilter;
import search.TaskSearch;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

/**
 * Each instance keeps one object in value, and its kind depends on type. Methods cast value to the
 * kind they expect, so a method called on an instance of another type fails with
 * ClassCastException. The types seen here are 1 BitSet, 9 view overlay, 10 AtomicBoolean, 11
 * Google Drive token callback, 12 LruCache, 14 sort-scheme ItemMap, 26 LinkedHashSet, and an
 * RTMApplication for the data methods.
 */
public final class AppDataSync implements AuthorizationService.TokenResponseCallback, ImageLoader.ImageCache, CellSwipeListener {
    public static volatile AppDataSync instance;
    public static AppDataSync lastInstance;
    public final int type;
    public Object value;

    /**
     * Stores the given value as is; the data methods need an RTMApplication here and
     * onTokenRequestCompleted needs an AttachmentServiceConnector.
     */
    public AppDataSync(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Builds the default value for type; types 1, 10, 12, 14, 15, 19, 24 and 26 have their own
     * case.
     */
    public AppDataSync(int type) {
        this.type = type;
        switch (this.type) {
            case 1:
                this.value = new BitSet();
                return;
            case 10:
                this.value = new AtomicBoolean();
                return;
            case 12:
                // Holds at most 50 bitmaps, since the cache is a plain LruCache with no size
                // override and each entry counts as one; the least recently used url is evicted
                // once it is full.
                this.value = new LruCache(50);
                return;
            case 14:
                this.value = null;
                // Seeds ten preset sort schemes keyed "1" to "10" into the ItemMap that
                // getSortOption, putSortOption and getSortedLists read.
                ItemMap itemMap = new ItemMap();
                this.value = itemMap;
                SortSetting sortOption;
                ArrayList arrayList;
                SortOption sortOption2;
                SortOption sortOption3;
                sortOption = new SortSetting();
                arrayList = new ArrayList(2);
                arrayList.add(new SortOption(11, 3));
                arrayList.add(new SortOption(2, 2));
                sortOption.id = "6";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                arrayList = new ArrayList(2);
                arrayList.add(new SortOption(12, 3));
                arrayList.add(new SortOption(2, 2));
                sortOption.id = "7";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                arrayList = new ArrayList(3);
                // Schemes "2", "3" and "1" use the same three sort options, 5, 3 and 2, each with
                // a different one leading.
                arrayList.add(new SortOption(5, 2));
                arrayList.add(new SortOption(3, 2));
                arrayList.add(new SortOption(2, 2));
                sortOption.id = "2";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                arrayList = new ArrayList(3);
                arrayList.add(new SortOption(3, 2));
                arrayList.add(new SortOption(5, 2));
                arrayList.add(new SortOption(2, 2));
                sortOption.id = "3";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                arrayList = new ArrayList(3);
                arrayList.add(new SortOption(2, 2));
                arrayList.add(new SortOption(5, 2));
                arrayList.add(new SortOption(3, 2));
                sortOption.id = "1";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                // Schemes "4" and "5" carry empty sort-order lists.
                sortOption = new SortSetting();
                arrayList = new ArrayList();
                sortOption.id = "4";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                arrayList = new ArrayList();
                sortOption.id = "5";
                sortOption.sortOrders = arrayList;
                itemMap.put(sortOption.id, sortOption);
                // Schemes "9", "10" and "8" repeat the orders of "2", "3" and "1" and add
                // groupMode 3.
                sortOption = new SortSetting();
                sortOption2 = new SortOption(5, 2);
                sortOption3 = new SortOption(3, 2);
                SortOption sortOption4 = new SortOption(2, 2);
                arrayList = new ArrayList(3);
                arrayList.add(sortOption2);
                arrayList.add(sortOption3);
                arrayList.add(sortOption4);
                sortOption.id = "9";
                sortOption.sortOrders = arrayList;
                sortOption.groupMode = 3;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                sortOption2 = new SortOption(3, 2);
                sortOption3 = new SortOption(5, 2);
                sortOption4 = new SortOption(2, 2);
                arrayList = new ArrayList(3);
                arrayList.add(sortOption2);
                arrayList.add(sortOption3);
                arrayList.add(sortOption4);
                sortOption.id = "10";
                sortOption.sortOrders = arrayList;
                sortOption.groupMode = 3;
                itemMap.put(sortOption.id, sortOption);
                sortOption = new SortSetting();
                sortOption2 = new SortOption(2, 2);
                sortOption3 = new SortOption(5, 2);
                sortOption4 = new SortOption(3, 2);
                arrayList = new ArrayList(3);
                arrayList.add(sortOption2);
                arrayList.add(sortOption3);
                arrayList.add(sortOption4);
                sortOption.id = "8";
                sortOption.sortOrders = arrayList;
                sortOption.groupMode = 3;
                itemMap.put(sortOption.id, sortOption);
                return;
            case 15:
                this.value = new AtomicReference();
                return;
            case 19:
                this.value = new Object();
                new Handler(Looper.getMainLooper(), new MessageCallback(this));
                return;
            case 24:
                this.value = null;
                return;
            case 26:
                this.value = new LinkedHashSet();
                return;
            default:
                // Types not listed start with an empty HashSet.
                this.value = new HashSet();
                return;
        }
    }

    /**
     * Type 9 keeps the overlay of the given ViewGroup, not the group itself.
     */
    public AppDataSync(ViewGroup viewGroup) {
        this.type = 9;
        this.value = viewGroup.getOverlay();
    }

    /**
     * Leaves value null; the flag argument is not used.
     */
    public AppDataSync(int type, boolean flag) {
        this.type = type;
    }

    /**
     * Records sibling order for a task's subtree recursively. It finds the task's direct children
     * and sorts them with the scheme registered under sortKey. It then stores each child's
     * predecessor id on the parent through setFromMap, appends the parent to list and repeats for
     * each child. Only tasks that have children are appended, so list ends up holding the
     * subtree's parents in depth-first order, ready for Task.syncTasks as sortItems uses it.
     */
    public static void collectSubtasks(Task task2, String sortKey, ArrayList list) {
        ArrayList children = new TaskSearch(task2).search(false, false);
        if (children.size() > 0) {
            SortSetting sortOption = SortConstants.comparator.getSortOption(sortKey);
            Collections.sort(children, new app.tasks.sort.SortComparator(sortOption));
            // Maps each child id to the id sorted just before it, with null for the first; sorted
            // children A, B, C give {A: null, B: A, C: B}.
            HashMap hashMap = new HashMap(children.size());
            for (int i = 0; i < children.size(); i++) {
                Task child = (Task) children.get(i);
                if (i == 0) {
                    hashMap.put(child.taskId, null);
                } else {
                    hashMap.put(child.taskId, ((Task) children.get(i - 1)).taskId);
                }
            }
            task2.setFromMap(hashMap);
            list.add(task2);
            // Recursing only after the parent is appended keeps each parent ahead of its
            // descendants in list.
            for (Task child : (ArrayList<Task>) children) {
                collectSubtasks(child, sortKey, list);
            }
        }
    }

    public static void
    notifyContactChanged(Contact contact, int changeType, int owner) {
        // Posts the change on the contacts bus with value 21 and internalUpdate set, carrying
        // changeType, the contact id as sID, and owner.
        EventBus.contacts().post(AppUtils.makeBundle("value", Integer.valueOf(21), "internalUpdate", Boolean.TRUE, "changeType", Integer.valueOf(changeType), "sID", contact.id, "owner", Integer.valueOf(owner)));
        int messageId = 0;
        // changeType 2, 3 and 4 pick the updated, added and deleted status strings; other values
        // leave messageId at 0.
        switch (changeType) {
            case 2:
                messageId = R.string.INTERFACE_STATUS_CONTACT_UPDATED;
                break;
            case 3:
                messageId = R.string.INTERFACE_STATUS_CONTACT_ADDED;
                break;
            case 4:
                messageId = R.string.INTERFACE_STATUS_CONTACT_DELETED;
                break;
        }
        // Added and deleted messages are format strings filled with the contact's name, or an
        // empty string when the name is null; updates show the string unformatted.
        if (changeType == 3 || changeType == 4) {
            String string = RTMApplication.instance.getString(messageId);
            Object[] objArr = new Object[1];
            objArr[0] = contact.getName() != null ? contact.getName() : "";
            UndoToastView.showText(String.format(string, objArr));
        } else UndoToastView.showResId(messageId);
        RTMApplication.logEvent(null, "AppListViewReload");
    }

    /**
     * Strips parentheses that would leave a filter unbalanced or redundant: closers without an
     * opener, openers never closed, empty pairs, a pair directly wrapping another pair, and one
     * outer pair around all the text. Null input and strings shorter than two characters come back
     * unchanged. For example "((a)" loses all three parentheses and becomes "a", while "(a)(b)" is
     * kept because neither pair spans the whole text.
     */
    public static String
    removeUnmatchedParens(String str) {
        if (str != null) {
            if (str.length() >= 2) {
                // stack holds indexes of '(' still open; arrayList collects the original index of
                // every character to delete.
                Stack stack = new Stack();
                ArrayList arrayList = new ArrayList();
                // Index of the first character that is not a parenthesis, or -1 until one is seen.
                int firstTextIndex = -1;
                int length = str.length();
                ArrayList trailingPair = null;
                ArrayList previousPair = null;
                for (int index = 0; index < length; index++) {
                    char charAt = str.charAt(index);
                    if (charAt == '(') {
                        stack.push(Integer.valueOf(index));
                    } else if (charAt == ')') {
                        // A ')' with nothing open is unmatched and deleted.
                        if (stack.size() == 0) {
                            arrayList.add(Integer.valueOf(index));
                        } else {
                            ArrayList pair = new ArrayList();
                            pair.add((Integer) stack.peek());
                            pair.add(Integer.valueOf(index));
                            // The pair is deleted when it directly encloses the pair closed just
                            // before it, as the outer pair of "((x))" does, or when it is empty,
                            // as "()"; the popped '(' is the one recorded in pair.
                            if (previousPair != null && ((Integer) previousPair.get(0)).intValue() - 1 == ((Integer) pair.get(0)).intValue() && ((Integer) previousPair.get(1)).intValue() + 1 == ((Integer) pair.get(1)).intValue() || ((Integer) pair.get(0)).intValue() + 1 == ((Integer) pair.get(1)).intValue()) {
                                arrayList.add((Integer) stack.pop());
                                arrayList.add(Integer.valueOf(index));
                            } else if (((Integer) stack.pop()).intValue() == firstTextIndex - 1) {
                                trailingPair = pair;
                            }
                            previousPair = pair;
                        }
                    } else {
                        if (firstTextIndex < 0) {
                            firstTextIndex = index;
                        }
                        // Any text after a candidate pair's close means that pair does not wrap
                        // everything, so the candidate is dropped.
                        trailingPair = null;
                    }
                }
                // Openers still on the stack were never closed and are deleted too.
                arrayList.addAll(stack);
                if (trailingPair != null) {
                    arrayList.addAll(trailingPair);
                }
                if (arrayList.size() == 0) {
                    return str;
                }
                // The body reads the current match before calling find, so findMatcher must return
                // a matcher already positioned on its first parenthesis; each match whose original
                // index was collected is removed.
                Matcher findMatcher = RecurrenceParser.findMatcher("(\\(|\\))", str);
                if (findMatcher != null) {
                    int removed = 0;
                    while (true) {
                        for (int group = 0; group < findMatcher.groupCount(); group++) {
                            int start = findMatcher.start(group);
                            if (arrayList.contains(Integer.valueOf(start))) {
                                // Each deletion shifts later characters left by one, so removed
                                // converts the original index to the current one; for "((a)" the
                                // indexes 0, 1 and 3 are cut at positions 0, 0 and 1.
                                int position = start - removed;
                                if (position == 0) str = str.substring(1);
                                else if (position == str.length() - 1) str = str.substring(0, position);
                                else str = str.substring(0, position) + str.substring(position + 1);
                                removed++;
                            }
                        }
                        if (!findMatcher.find()) {
                            break;
                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * Keeps only ASCII letters, digits, '+', '-', '.', '@', '_' and any character above U+007F,
     * dropping spaces and other punctuation, so "a b!c" gives "abc". Returns null for null input
     * and also when nothing survives, so " !" gives null rather than an empty string.
     */
    public static String
    sanitizeToken(String str) {
        if (str == null) return null;
        StringBuilder stringBuilder = new StringBuilder(str.length());
        char[] chars = str.toCharArray();
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c == '+' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                    || c >= 'A' && c <= 'Z' || c == '@' || c == '_' || c >= 'a' && c <= 'z' || c > '\u007f') {
                stringBuilder.append(c);
            }
        }
        if (stringBuilder.length() == 0) return null;
        return stringBuilder.toString();
    }

    // Type 12 is the image loader's bitmap cache, keyed by request url.
    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) ((LruCache) this.value).get(url);
    }

    /**
     * LruCache.put replaces any bitmap already cached under the same url.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        ((LruCache) this.value).put(url, bitmap);
    }

    /**
     * Type 24 refuses cloning; other types go to Object.clone, whose shallow copy shares the same
     * value object with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        switch (this.type) {
            case 24:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    /**
     * Collects each scheme in the type 14 map for which hasKnownKey is false into a new list and
     * sorts it with the recurrence-package SortComparator built with 13; the map itself is not
     * changed.
     */
    public final ArrayList
    getSortedLists() {
        ItemMap itemMap = (ItemMap) this.value;
        ArrayList arrayList = new ArrayList(itemMap.size());
        for (SortSetting sortOption2 : (Collection<SortSetting>) itemMap.values()) {
            if (!sortOption2.hasKnownKey()) {
                arrayList.add(sortOption2);
            }
        }
        Collections.sort(arrayList, new SortComparator(13));
        return arrayList;
    }

    /**
     * Type 11 callback for the Google Drive token request. The connector's auth state absorbs the
     * response or error, and its AuthorizationService is disposed and cleared. On success a
     * pending FileService for provider "googledrive" is filled from the tokens, a Drive client is
     * built on credentials from the same tokens, and a DriveSetupTask starts with the connector as
     * its callback.
     */
    @Override
    public final void
    onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
        AttachmentServiceConnector attachmentServiceConnector = (AttachmentServiceConnector) this.value;
        attachmentServiceConnector.authState.update(tokenResponse, authException);
        attachmentServiceConnector.authService.dispose();
        attachmentServiceConnector.authService = null;
        if (tokenResponse != null) {
            FileService fileService = new FileService();
            AttachmentServiceConnector.pendingConnection = fileService;
            fileService.provider = "googledrive";
            String str = tokenResponse.accessToken;
            // The stored token carries the "Bearer " prefix exactly once: "abc" becomes "Bearer
            // abc", and an already prefixed token is kept as it is.
            fileService.accessToken = !str.startsWith("Bearer ") ? "Bearer ".concat(str) : str;
            // The new FileService is read back through the static pendingConnection, so its
            // refresh token and owner id, the current contact's id, are written onto that same
            // object.
            FileService pending = AttachmentServiceConnector.pendingConnection;
            String refreshToken = pending.refreshToken = tokenResponse.refreshToken;
            pending.ownerId = attachmentServiceConnector.app.getCurrentContact().id;
            UserCredentials.Builder credentialBuilder = UserCredentials.newBuilder();
            credentialBuilder.setClientId("YOUR_CLIENT_ID.apps.googleusercontent.com");
            credentialBuilder.setClientSecret("");
            credentialBuilder.setRefreshToken(refreshToken);
            // The access token handed to the Google credentials comes from
            // pendingConnection.getAccessToken. Its expiry is the response's expiration time,
            // which Date reads as epoch milliseconds.
            String accessToken = AttachmentServiceConnector.pendingConnection.getAccessToken();
            long expiresAt = tokenResponse.accessTokenExpirationTime;
            Date expiry = new Date(expiresAt);
            credentialBuilder.setAccessToken(new AccessToken(accessToken, expiry));
            // HttpCredentialsAdapter attaches these credentials to the requests made through the
            // Drive client built below.
            HttpCredentialsAdapter credentialInitializer = new HttpCredentialsAdapter(credentialBuilder.build());
            NetHttpTransport httpTransport = attachmentServiceConnector.httpTransport;
            JsonFactory jsonProvider = attachmentServiceConnector.repository;
            attachmentServiceConnector.driveService = new Drive.Builder(httpTransport, jsonProvider, credentialInitializer).setApplicationName("Example Tasks").build();
            // The Drive client is also kept on the connector as driveService; DriveSetupTask runs
            // with no string arguments and reports back to the connector.
            DriveSetupTask driveSetupTask = new DriveSetupTask();
            driveSetupTask.drive = attachmentServiceConnector.driveService;
            driveSetupTask.callback = attachmentServiceConnector;
            driveSetupTask.execute(new String[0]);
        } else {
            // On failure the connector shows its connection error with a null argument, and no
            // FileService is created.
            attachmentServiceConnector.showConnectionError(null);
        }
    }

    /**
     * Works out which stored reminders of the given tasks no longer fit a new due date (forDue
     * true) or start date (forDue false); timed says whether the new value has a time. Reminders
     * come from the per-series lists in deletedItems, which saveFilter maintains, and are returned
     * keyed by reminderId. Task ids missing from tasksById are skipped.
     */
    public final HashMap
    getReminderChanges(ArrayList taskIds, Timestamp timestamp, boolean timed, boolean forDue) {
        int messageId = 0;
        HashMap hashMap = new HashMap();
        Iterator it = taskIds.iterator();
        while (it.hasNext()) {
            String taskId = (String) it.next();
            Task task2 = (Task) ((RTMApplication) this.value).tasksById.get(taskId);
            if (task2 == null) {
                continue;
            }
            boolean dueRemoved = false;
            boolean dueTimeToDate = false;
            boolean dueDateToTime = false;
            boolean startRemoved = false;
            boolean startTimeToDate = false;
            boolean startDateToTime = false;
            if (forDue) {
                // dueRemoved is set when a due date exists and timestamp is null. dueTimeToDate is
                // set when isRecurring is true but the new value is untimed, and dueDateToTime is
                // the reverse. buildTask fills isRecurring from "isTimeDue", so here it serves as
                // the flag that the due date has a time.
                dueRemoved = task2.dueDate != null && timestamp == null;
                dueTimeToDate = task2.isRecurring && !timed;
                dueDateToTime = !task2.isRecurring && timed;
            } else {
                // Start changes use isTimed, which buildTask fills from "sIsStartTimeDue", in the
                // same way.
                startRemoved = task2.startDate != null && timestamp == null;
                startTimeToDate = task2.isTimed && !timed;
                startDateToTime = !task2.isTimed && timed;
            }
            ArrayList reminders = (ArrayList) ((RTMApplication) this.value).deletedItems.get(task2.seriesId);
            if (reminders != null && reminders.size() > 0) {
                for (Reminder reminder : (ArrayList<Reminder>) reminders) {
                    if (forDue) {
                        int reminderType = reminder.reminderType;
                        // Types 0 and 1 are collected when the due date is removed or switches
                        // from date to time, types 2 and 3 when it is removed or switches from
                        // time to date. A task with isRecurring false moved to a timed due date
                        // therefore yields its type 0 and 1 reminders.
                        if (reminderType == 1 || reminderType == 0) {
                            if (dueRemoved) {
                                hashMap.put(reminder.reminderId, reminder);
                            } else if (dueDateToTime) {
                                hashMap.put(reminder.reminderId, reminder);
                            }
                        } else if (reminderType == 3 || reminderType == 2) {
                            if (dueRemoved) {
                                hashMap.put(reminder.reminderId, reminder);
                            } else if (dueTimeToDate) {
                                hashMap.put(reminder.reminderId, reminder);
                            }
                        }
                    } else {
                        int reminderType = reminder.reminderType;
                        // Start reminders follow the same rule: types 4 and 5 on removal or date
                        // to time, types 6 and 7 on removal or time to date.
                        if (reminderType == 5 || reminderType == 4) {
                            if (startRemoved) {
                                hashMap.put(reminder.reminderId, reminder);
                            } else if (startDateToTime) {
                                hashMap.put(reminder.reminderId, reminder);
                            }
                        } else if (reminderType == 7 || reminderType == 6) {
                            if (startRemoved) {
                                hashMap.put(reminder.reminderId, reminder);
                            } else if (startTimeToDate) {
                                hashMap.put(reminder.reminderId, reminder);
                            }
                        }
                    }
                }
            }
            // A message is chosen only for a single task with at least one collected reminder: the
            // "_ONE" strings for exactly one reminder and the "_NUM" strings for more. A plain
            // removal with no conversion flag leaves messageId at 0.
            if (hashMap.size() <= 0 || taskIds.size() != 1) continue;
            if (hashMap.size() == 1) {
                if (dueDateToTime) {
                    messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_DATE_TO_TIME_ONE;
                } else if (dueTimeToDate) {
                    messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_TIME_TO_DATE_ONE;
                } else if (startDateToTime) {
                    messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_DATE_TO_TIME_ONE;
                } else if (startTimeToDate) {
                    messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_TIME_TO_DATE_ONE;
                } else {
                    messageId = 0;
                }
            } else if (dueDateToTime) {
                messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_DATE_TO_TIME_NUM;
            } else if (dueTimeToDate) {
                messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_TIME_TO_DATE_NUM;
            } else if (startDateToTime) {
                messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_DATE_TO_TIME_NUM;
            } else if (startTimeToDate) {
                messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_TIME_TO_DATE_NUM;
            } else {
                messageId = 0;
            }
        }
        if (messageId != 0) {
            // The message shares the returned map under the key "message", so callers iterating
            // the values must skip that entry before casting to Reminder.
            hashMap.put("message", RTMApplication.instance.getString(messageId));
        }
        return hashMap;
    }

    /**
     * Enters and leaves the monitor of value at once, so the call blocks until any thread
     * currently synchronized on that object has released it.
     */
    public final void
    syncLock() {
        synchronized (this.value) {
        }
    }

    /**
     * Persists a file service connection and mirrors it in RTMApplication.fileServices. A live
     * service takes the id of the existing live service for the same provider when that one has a
     * lastError, so it takes over the failed one's record. New ids are random UUIDs, dateCreated
     * is kept once set, and dateLastModified is always now.
     */
    public final void
    saveFileService(FileService fileService) {
        if (fileService.dateDeleted == null) {
            FileService existing = findFileService(fileService.provider);
            if (existing != null && existing.lastError != null) fileService.id = existing.id;
        }
        String id = fileService.id;
        boolean isNew = id == null;
        if (isNew) id = UUID.randomUUID().toString();
        Timestamp timestamp = new Timestamp();
        if (fileService.dateCreated == null) fileService.dateCreated = timestamp;
        fileService.id = id;
        fileService.dateLastModified = timestamp;
        Handler handler = DatabaseOperationController.handler;
        DatabaseOperationController writer = DatabaseHolder.writer;
        OperationBatch operationBatch = new OperationBatch();
        ArrayList operations = operationBatch.operations;
        DatabaseWriteTask sqlOperation = new DatabaseWriteTask();
        sqlOperation.opCode = 18;
        // The INSERT carries all twelve columns in the order listed; opCode 18 and
        // SqlOperation.kINSERT tag the operation for the writer.
        sqlOperation.args = new Object[]{"INSERT INTO file_service (id, owner_id, account_id, provider, name, access_token, refresh_token, extra_data, last_error, date_created, date_last_modified, date_deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{fileService.id, fileService.ownerId, fileService.accountId, fileService.provider, fileService.name, fileService.accessToken, fileService.refreshToken, fileService.extraData, fileService.lastError, fileService.dateCreated, fileService.dateLastModified, fileService.dateDeleted}, SqlOperation.kINSERT};
        operations.add(sqlOperation);
        // The second operation records the change kind for the same row: 0 when the id was new, 1
        // for an update, 2 when dateDeleted is set. A service that took a failed one's id counts
        // as an update.
        operations.add(DatabaseOperationController.opsInsert(!isNew ? fileService.dateDeleted == null ? 1 : 2 : 0, fileService.id, "file_service", null));
        writer.enqueue(operationBatch);
        // A deleted service leaves the map, and its attachments are matched by fileServiceId, with
        // only live ones collected, and marked deleted through deleteFileServices.
        if (fileService.dateDeleted != null) {
            ((RTMApplication) this.value).fileServices.remove(fileService.id);
            ArrayList arrayList = new ArrayList();
            for (RtmAttachment rtmAttachment : (Collection<RtmAttachment>) ((RTMApplication) this.value).attachments.values()) {
                if (rtmAttachment.dateDeleted == null && rtmAttachment.fileServiceId.equals(fileService.id)) arrayList.add(rtmAttachment);
            }
            deleteFileServices(arrayList);
        } else ((RTMApplication) this.value).fileServices.put(fileService.id, fileService);
        RTMApplication.logEvent(null, "AppFileServicesChanged");
    }

    // Integers are stored as bits: negatives on odd positions, the rest on even ones.
    public final void
    markIndex(int i) {
        ((BitSet) this.value).set(i < 0 ? (-i << 1) + 1 : i << 1);
    }

    /**
     * Lists the stored integers in ascending order. Negatives (odd bits) are written from the
     * front and non-negatives (even bits) from the back, both halves landing in reverse, and each
     * half is then reversed. For example markIndex(-2), markIndex(3) and markIndex(0) set bits 5,
     * 6 and 0; the scan fills [-2, 3, 0] and the second flip yields [-2, 0, 3]. A value marked
     * twice has one bit, so it appears once.
     */
    public final int[] toIntArray() {
        BitSet bitSet = (BitSet) this.value;
        int cardinality = bitSet.cardinality();
        int[] result = new int[cardinality];
        int start = 0;
        int end = cardinality;
        int bit = -1;
        int negativeCount = 0;
        while (true) {
            bit++;
            bit = bitSet.nextSetBit(bit);
            if (bit < 0) {
                break;
            }
            // bit >>> 1 is the magnitude, and -(bit & 1) | 1 is -1 for odd bits and 1 for even
            // ones, so bit 5 gives -2 and bit 6 gives 3.
            int number = (bit >>> 1) * (-(bit & 1) | 1);
            if (number < 0) {
                result[negativeCount] = number;
                negativeCount++;
                continue;
            }
            end--;
            result[end] = number;
        }
        // Both halves were filled in reverse order; flip them to ascending.
        int last = negativeCount;
        // last starts one past the final negative and moves down as start moves up, swapping the
        // two ends until they meet.
        for (; start < --last; start++) {
            int swap = result[start];
            result[start] = result[last];
            result[last] = swap;
        }
        // cardinality is reused as the upper end of the non-negative half, which runs from
        // negativeCount to the end of the array.
        for (; negativeCount < --cardinality; negativeCount++) {
            int swap = result[negativeCount];
            result[negativeCount] = result[cardinality];
            result[cardinality] = swap;
        }
        return result;
    }

    /**
     * A null key returns null without touching the map.
     */
    public final SortSetting getSortOption(String key) {
        if (key == null) {
            return null;
        }
        return (SortSetting) ((ItemMap) this.value).get(key);
    }

    public final void
    putSortOption(SortSetting sortOption2) {
        ((ItemMap) this.value).put(sortOption2.id, sortOption2);
    }

    /**
     * Reports whether the task or any ancestor has a non-null notes field, which buildTask fills
     * from the "repeatRule" entry. The walk follows parentTaskId through tasksById and stops at a
     * task without a parent or at a parent id missing from the map; a null task returns false.
     */
    public final boolean
    hasParentNote(Task task2) {
        if (task2 != null && task2.notes != null) return true;
        Task current = task2;
        while (current != null) {
            if (current.parentTaskId == null) break;
            task2 = (Task) ((RTMApplication) this.value).tasksById.get(current.parentTaskId);
            if (task2 != null) {
                if (task2.notes != null) return true;
                current = task2;
            } else current = task2;
        }
        return false;
    }

    /**
     * Depth-first check of the task's descendants for a non-null notes field. childIdsByParentId
     * maps a parent id to a map whose keys are its child ids; a child id missing from tasksById is
     * passed on as null and counts as having no notes.
     */
    public final boolean
    hasDescendantNote(Task task2) {
        if (task2 == null) return false;
        HashMap map = (HashMap) ((RTMApplication) this.value).childIdsByParentId.get(task2.taskId);
        if (map != null && map.size() > 0) {
            for (String childId : (Set<String>) map.keySet()) {
                Task child = (Task) ((RTMApplication) this.value).tasksById.get(childId);
                if (child != null && child.notes != null) return true;
                if (hasDescendantNote(child)) return true;
            }
        }
        return false;
    }

    /**
     * Removal from the type 26 listener set synchronizes on this AppDataSync, not on the set
     * itself.
     */
    public final void removeListener(ChangeListener changeListener) {
        synchronized (this) {
            ((LinkedHashSet) this.value).remove(changeListener);
        }
    }

    /**
     * Resolves an assignee string to a contact, creating one when the string is an unknown email.
     * The string is lowercased first, so "AB@c" and "ab@c" reach the same entry, and str must not
     * be null. A string that is neither a known id nor contains "@" returns null.
     */
    public final Contact
    getContact(int owner, String str) {
        ((RTMApplication) this.value).isSessionValid = true;
        String toLowerCase = str.toLowerCase();
        Contact contact = (Contact) ((RTMApplication) this.value).contactsById.get(toLowerCase);
        if (contact == null && toLowerCase.contains("@")) {
            // findContact also compares stored emails case-insensitively, so a contact filed under
            // another id is returned instead of a duplicate being created.
            Contact existing = findContact(toLowerCase, null);
            if (existing != null) {
                return existing;
            }
            // A new contact is direct and pending, uses the lowercased email as both id and email,
            // and takes the remapped default task sort order preference as its sorting scheme.
            contact = new Contact();
            contact.prevId = ((RTMApplication) this.value).getSortOrder("source.contacts_sorting");
            String remapKey = SortSetting.remapKey((String) ((RTMApplication) this.value).getPreference("0", "set.tasks.sortorder"));
            contact.id = toLowerCase;
            contact.email = toLowerCase;
            contact.isDirect = true;
            contact.isPending = true;
            contact.sortingSchemeId = remapKey;
            Handler handler = DatabaseOperationController.handler;
            // The contact is written as a new row, cached, announced with changeType 3, which
            // shows the added toast, and added to the contacts sorter.
            DatabaseHolder.writer.enqueue(DatabaseOperationController.contactInsert(contact, true));
            ((RTMApplication) this.value).contactsById.put(toLowerCase, contact);
            notifyContactChanged(contact, 3, owner);
            SortedSources.addItemToSorter(contact, "source.contacts_sorting");
        }
        ((RTMApplication) this.value).resetSyncFlag();
        return contact;
    }

    /**
     * Marks each given attachment deleted with one shared timestamp, passes it to
     * updateListenerMap with false for attachmentsByList, and removes it from
     * RTMApplication.attachments. AppTaskChanged is logged once after the loop, and an empty list
     * does nothing.
     */
    public final void deleteFileServices(ArrayList attachments) {
        if (attachments.size() > 0) {
            Timestamp timestamp = new Timestamp();
            for (RtmAttachment rtmAttachment : (ArrayList<RtmAttachment>) attachments) {
                rtmAttachment.markDeleted(rtmAttachment.id, timestamp);
                RTMApplication app = (RTMApplication) this.value;
                RTMApplication.updateListenerMap(rtmAttachment, false, rtmAttachment.seriesId, app.attachmentsByList);
                ((RTMApplication) this.value).attachments.remove(rtmAttachment.id);
            }
            RTMApplication.logEvent(null, "AppTaskChanged");
        }
    }

    /**
     * Returns the first live entry of getMatchingLists whose provider equals the argument exactly,
     * or null; saveFileService uses it to find a failed connection to take over.
     */
    public final FileService
    findFileService(String provider) {
        for (FileService fileService : (ArrayList<FileService>) ((RTMApplication) this.value).getMatchingLists()) {
            if (fileService.dateDeleted == null && fileService.provider.equals(provider)) return fileService;
        }
        return null;
    }

    /**
     * Returns true only for the caller that flips the type 10 flag from false to true; while it is
     * set, other calls return false until tryRelease.
     */
    public final boolean
    tryAcquire() {
        return ((AtomicBoolean) this.value).compareAndSet(false, true);
    }

    /**
     * Clears the flag; returns false if it was not set, so a second release is reported.
     */
    public final boolean
    tryRelease() {
        return ((AtomicBoolean) this.value).compareAndSet(true, false);
    }

    /**
     * The tag is cached, named and ordered by sortItems before its other fields are filled, and
     * only then persisted and added to the sorter.
     */
    public final void
    saveTag(String name, String schemeId, int bgColour, int fgColour, Timestamp dateCreated, Timestamp dateLastModified) {
        TagProperty tagProps = new TagProperty();
        // prevId is read from the tags sorter before the tag is added to that sorter at the end.
        tagProps.prevId = ((RTMApplication) this.value).getSortOrder("source.tags_sorting");
        ((RTMApplication) this.value).secondaryCache.put(name, tagProps);
        tagProps.name = name;
        // name must be set before this call, because sortItems builds its kind 2 query from the
        // item's getName; schemeId must not be null.
        sortItems(tagProps, 2, schemeId);
        tagProps.schemeId = schemeId;
        tagProps.bgColour = bgColour;
        tagProps.fgColour = fgColour;
        tagProps.dateCreated = dateCreated;
        tagProps.dateLastModified = dateLastModified;
        Handler handler = DatabaseOperationController.handler;
        DatabaseHolder.writer.enqueue(DatabaseOperationController.tagPropsInsert(tagProps, true));
        SortedSources.addItemToSorter(tagProps, "source.tags_sorting");
    }

    /**
     * Adds or removes a favorite identified by ctxType and ctxId. Adding one that is already live,
     * or removing one not present, does nothing. Otherwise the favorite is written with
     * dateDeleted null on add or now on remove, then put into or removed from
     * RTMApplication.favorites.
     */
    public final void
    setFavorite(String ctxType, String ctxId, boolean add) {
        Iterator iterator = ((RTMApplication) this.value).favorites.values().iterator();
        TaskContext favorite;
        // Linear search over favorites; favorite ends up null when no entry matches both ctxType
        // and ctxId.
        do {
            if (!iterator.hasNext()) {
                favorite = null;
                break;
            }
            favorite = (TaskContext) iterator.next();
        } while (!favorite.ctxType.equals(ctxType) || !favorite.ctxId.equals(ctxId));
        if (favorite == null) {
            if (!add) {
                return;
            }
            favorite = new TaskContext();
            favorite.prevId = ((RTMApplication) this.value).getSortOrder("source.favorites_sorting");
        } else if (add && favorite.dateDeleted == null) {
            return;
        }
        Timestamp dateDeleted;
        if (add) {
            dateDeleted = null;
        } else {
            dateDeleted = new Timestamp();
        }
        String id = favorite.id;
        boolean isNew = id == null;
        if (isNew) {
            id = UUID.randomUUID().toString();
        }
        // An entry that has both timestamps keeps them, except that a removal moves
        // dateLastModified to the deletion time; a revival keeps the old dateLastModified. Missing
        // timestamps are filled with now.
        if (favorite.dateCreated != null && favorite.dateLastModified != null) {
            if (dateDeleted != null) {
                favorite.dateLastModified = dateDeleted;
            }
        } else {
            Timestamp timestamp = new Timestamp();
            if (favorite.dateCreated == null) {
                favorite.dateCreated = timestamp;
            }
            if (favorite.dateLastModified == null) {
                favorite.dateLastModified = timestamp;
            }
        }
        favorite.id = id;
        favorite.ctxType = ctxType;
        favorite.ctxId = ctxId;
        favorite.dateDeleted = dateDeleted;
        Handler handler = DatabaseOperationController.handler;
        DatabaseOperationController writer = DatabaseHolder.writer;
        OperationBatch operationBatch = new OperationBatch();
        ArrayList operations = operationBatch.operations;
        DatabaseWriteTask sqlOperation = new DatabaseWriteTask();
        sqlOperation.opCode = 16;
        Object[] values = {favorite.id, favorite.ctxType, favorite.ctxId, favorite.prevId, favorite.dateCreated, favorite.dateLastModified, favorite.dateDeleted};
        Object[] args = new Object[3];
        args[0] = "INSERT INTO favorite (id, ctx_type, ctx_id, prev_id, date_created, date_last_modified, date_deleted) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // action is 0 for a new id, 2 when deleting and 1 otherwise, the same change kinds
        // saveFileService uses.
        int action = 1;
        args[1] = values;
        args[2] = SqlOperation.kINSERT;
        sqlOperation.args = args;
        operations.add(sqlOperation);
        if (isNew) {
            action = 0;
        } else if (favorite.dateDeleted != null) {
            action = 2;
        }
        operations.add(DatabaseOperationController.opsInsert(action, favorite.id, "favorite", null));
        writer.enqueue(operationBatch);
        // Only added favorites go back into the sorter; removed ones just leave the map.
        if (dateDeleted != null) {
            ((RTMApplication) this.value).favorites.remove(favorite.id);
        } else {
            ((RTMApplication) this.value).favorites.put(favorite.id, favorite);
            SortedSources.addItemToSorter(favorite, "source.favorites_sorting");
        }
        RTMApplication.logEvent(null, "AppFavoritesChanged");
    }

    /**
     * The contact id is passed through resolveContactId before saving. Deleting a contact also
     * clears shares with it and updates lists shared with it.
     */
    public final void
    saveContact(Contact contact, String sortingSchemeId, int changeType, boolean notify, int owner) {
        // isSessionValid is set before any change and resetSyncFlag is called at the end,
        // bracketing the whole save.
        RTMApplication app = (RTMApplication) this.value;
        app.isSessionValid = true;
        String contactId = app.resolveContactId(contact.id);
        // sortItems runs with kind 4 before contact.id is replaced by the resolved id;
        // sortingSchemeId must not be null.
        sortItems(contact, 4, sortingSchemeId);
        contact.id = contactId;
        contact.sortingSchemeId = sortingSchemeId;
        Handler handler = DatabaseOperationController.handler;
        DatabaseHolder.writer.enqueue(DatabaseOperationController.contactInsert(contact, false));
        if (contact.dateDeleted != null) {
            String id = contact.id;
            // For id "x" the query is (givenTo:x and givenBy:me) OR (givenBy:x AND givenTo:me),
            // matching tasks handed in either direction between the current user and the deleted
            // contact.
            SearchQuery query = new SearchQuery(StringUtils.concat("(givenTo:",
                    id, " and givenBy:me) OR (givenBy:", id, " AND givenTo:me)"));
            ArrayList sharedTasks = new TaskFilter(((RTMApplication) this.value).tasksById, query.terms, false).search(false, false);
            for (Task task : (ArrayList<Task>) sharedTasks) {
                // repeatRule, timeEstimate and isSynced hold the assignee, assigner and pending
                // flag that buildTask sets, so clearing them unassigns the task.
                task.repeatRule = null;
                task.timeEstimate = null;
                task.isSynced = false;
            }
            Task.syncTasks(sharedTasks);
            Contact currentContact = ((RTMApplication) this.value).getCurrentContact();
            ArrayList lists = ((RTMApplication) this.value).getSortedLists();
            ArrayList changedLists = new ArrayList();
            Timestamp deletedAt = contact.dateDeleted;
            for (TaskList taskList : (ArrayList<TaskList>) lists) {
                ArrayList permissions = taskList.permissions;
                // Only lists with more than one permission are checked; ownPermission belongs to
                // the current contact and contactPermission to the deleted one.
                if (permissions != null && permissions.size() > 1) {
                    ListPermission ownPermission = null;
                    ListPermission contactPermission = null;
                    for (ListPermission permission : (ArrayList<ListPermission>) taskList.permissions) {
                        if (permission.contactId.equals(currentContact.id)) {
                            ownPermission = permission;
                        }
                        if (permission.contactId.equals(contact.id)) {
                            contactPermission = permission;
                        }
                        if (ownPermission != null && contactPermission != null) {
                            break;
                        }
                    }
                    // If the current contact holds permission type 2, the deleted contact's
                    // permission is deleted and the list is kept. If the deleted contact holds
                    // type 2, the list itself is deleted along with the current contact's
                    // permission. A list can pass both tests and be added twice; the write loop
                    // below saves it once.
                    if (ownPermission != null && ownPermission.type == 2 && contactPermission != null) {
                        taskList.dateLastModified = deletedAt;
                        contactPermission.dateDeleted = deletedAt;
                        changedLists.add(taskList);
                    }
                    if (contactPermission != null && contactPermission.type == 2 && ownPermission != null) {
                        taskList.dateDeleted = deletedAt;
                        taskList.dateLastModified = deletedAt;
                        ownPermission.dateDeleted = deletedAt;
                        changedLists.add(taskList);
                    }
                }
            }
            new ArrayList();
            boolean tasksChanged = false;
            for (TaskList taskList : (ArrayList<TaskList>) changedLists) {
                // For deleted plain lists (no filter), the list's tasks plus those filterTasks
                // returns for their series and task ids get reminderTime and updatedAt set to the
                // deletion time; buildTask keeps a task's deletion date in reminderTime.
                if (taskList.dateDeleted != null) {
                    ((RTMApplication) this.value).listCacheA.remove(taskList.id);
                    if (taskList.filter == null) {
                        SearchQuery listQuery = new SearchQuery("listId:"
                                + taskList.id);
                        ArrayList listTasks = new TaskFilter(((RTMApplication) this.value).tasksById, listQuery.terms, false)
                                .search(false, false);
                        HashMap seriesIds = new HashMap(listTasks.size());
                        HashMap taskIds = new HashMap(listTasks.size());
                        for (Task task : (ArrayList<Task>) listTasks) {
                            String seriesId = task.seriesId;
                            Boolean included = Boolean.TRUE;
                            seriesIds.put(seriesId, included);
                            taskIds.put(task.taskId, included);
                        }
                        ArrayList affectedTasks = ((RTMApplication) this.value).filterTasks(seriesIds, taskIds);
                        if (affectedTasks == null) {
                            affectedTasks = new ArrayList();
                        }
                        for (Task task : (ArrayList<Task>) listTasks) {
                            affectedTasks.add(task);
                        }
                        for (Task task : (ArrayList<Task>) affectedTasks) {
                            task.reminderTime = deletedAt;
                            task.updatedAt = deletedAt;
                        }
                        if (affectedTasks.size() > 0) {
                            Task.syncTasks(affectedTasks);
                            tasksChanged = true;
                        }
                    }
                }
            }
            Handler listHandler = DatabaseOperationController.handler;
            DatabaseOperationController writer = DatabaseHolder.writer;
            // savedListIds stops a list that appears twice in changedLists from being written
            // twice into the batch.
            HashMap savedListIds = new HashMap(changedLists.size());
            OperationBatch operationBatch = new OperationBatch();
            for (TaskList taskList : (ArrayList<TaskList>) changedLists) {
                if (savedListIds.get(taskList.id) == null) {
                    OperationBatch listBatch = DatabaseOperationController.listInsert(taskList, false);
                    operationBatch.operations.add(listBatch);
                }
                savedListIds.put(taskList.id, new Boolean(true));
            }
            writer.enqueue(operationBatch);
            HashMap changes = new HashMap();
            // The flags go into the AppSyncUpdatedDataWithChanges event, whose contactsUpdated is
            // always true.
            changes.put("listsChanged", changedLists.size() > 0);
            changes.put("tasksChanged", tasksChanged);
            Object listsUpdated = changes.get("listsChanged");
            Object tasksUpdated = changes.get("tasksChanged");
            Object[] args = new Object[8];
            args[0] = "syncMadeChanges";
            Boolean contactsUpdated = (Boolean) (args[1] = Boolean.TRUE);
            args[2] = "listsUpdated";
            args[3] = listsUpdated;
            args[4] = "tasksUpdated";
            args[5] = tasksUpdated;
            args[6] = "contactsUpdated";
            args[7] = contactsUpdated;
            RTMApplication.logEvent(AppUtils.makeBundle(args), "AppSyncUpdatedDataWithChanges");
            if ((Boolean) changes.get("listsChanged")) {
                EventBus.lists().refresh();
            }
        }
        // With notify, the change is posted and toasted through notifyContactChanged; without it
        // the contacts bus only refreshes and the list view reload is logged.
        if (notify) {
            notifyContactChanged(contact, changeType, owner);
        } else {
            EventBus.contacts().refresh();
            RTMApplication.logEvent(null, "AppListViewReload");
        }
        ((RTMApplication) this.value).resetSyncFlag();
    }

    /**
     * Creates (taskList null) or updates a list, or with filter set a smart list, and returns the
     * saved object. A deleted list is cleaned up: tasks of a plain list are dropped or moved to
     * the first list, preferences pointing to it are reset and widgets refresh. Otherwise the list
     * is cached, added to its sorter and refreshes widgets when name, filter or sort changed. An
     * event then goes to the lists or secondary lists bus, with a toast if notify is set.
     */
    public final TaskList
    saveList(TaskList taskList, String name, String filter, int sortType, String sortingSchemeId, int changeType, boolean notify, boolean useSecondaryChannel, int owner) {
        TaskList result = taskList;
        ((RTMApplication) this.value).isSessionValid = true;
        boolean isNew = taskList == null;
        String oldId = isNew ? null : taskList.id;
        boolean isLocked = isNew ? false : taskList.locked;
        int sharingState;
        if (isNew) {
            sharingState = 0;
        } else {
            // position is carried over into result.position and also decides below whether a
            // deleted list is written and cleaned up.
            sharingState = taskList.position;
        }
        Timestamp dateCreated;
        if (isNew) {
            dateCreated = null;
        } else {
            dateCreated = taskList.dateCreated;
        }
        Timestamp dateLastModified;
        if (isNew) {
            dateLastModified = null;
        } else {
            // Every update gets a fresh dateLastModified here.
            dateLastModified = new Timestamp();
        }
        Timestamp dateDeleted;
        if (isNew) {
            dateDeleted = null;
        } else {
            dateDeleted = taskList.dateDeleted;
        }
        Timestamp dateArchived = isNew ? null : taskList.dateArchived;
        // Plain lists sort in "source.lists_sorting" and smart lists in
        // "source.smart_lists_sorting"; the choice follows the filter argument, not the old list.
        String sortSource = filter == null ? "source.lists_sorting" : "source.smart_lists_sorting";
        int oldSortType;
        String oldName;
        String oldFilter;
        String oldSchemeId;
        if (taskList == null) {
            result = new TaskList();
            result.prevId = ((RTMApplication) this.value).getSortOrder(sortSource);
            oldSortType = -1;
            oldName = null;
            oldSchemeId = null;
            oldFilter = null;
        } else {
            oldName = taskList.getName();
            oldFilter = taskList.filter;
            oldSortType = taskList.sortOrder;
            oldSchemeId = taskList.sortingSchemeId;
        }
        String fallbackName = "";
        String newFilter;
        // Removing a smart filter stores "" rather than null. A new filter is cleaned by
        // removeUnmatchedParens and wrapped once, so "priority:1)" becomes "(priority:1)", and
        // saving "(priority:1)" again yields the same string instead of a double-wrapped one.
        if (oldFilter != null && filter == null) {
            newFilter = "";
        } else if (filter != null) {
            newFilter = StringUtils.concat("(", removeUnmatchedParens(filter), ")");
        } else {
            newFilter = filter;
        }
        // sortItems runs with kind 0 before the new fields are assigned, so it sees the list's
        // previous state; sortingSchemeId must not be null.
        sortItems(result, 0, sortingSchemeId);
        String id = ((RTMApplication) this.value).resolveAlias(oldId);
        // The write runs for every list except a deleted one whose position is -1 or 1; a null id
        // from resolveAlias means a new row with a random UUID, inserted rather than updated.
        if (dateDeleted == null || sharingState != -1 && sharingState != 1) {
            boolean created = id == null;
            if (created) {
                id = UUID.randomUUID().toString();
            }
            Timestamp modified;
            // A new list gets now for both dates; an update keeps dateCreated and uses the fresh
            // dateLastModified set above.
            if (dateCreated == null || dateLastModified == null) {
                modified = new Timestamp();
                if (dateCreated == null) {
                    dateCreated = modified;
                }
                if (dateLastModified != null) {
                    modified = dateLastModified;
                }
            } else {
                modified = dateLastModified;
            }
            result.id = id;
            result.name = name;
            result.locked = isLocked;
            result.position = sharingState;
            result.filter = newFilter;
            result.dateCreated = dateCreated;
            result.dateLastModified = modified;
            result.dateDeleted = dateDeleted;
            result.dateArchived = dateArchived;
            result.sortOrder = sortType;
            result.sortingSchemeId = sortingSchemeId;
            Handler handler = DatabaseOperationController.handler;
            DatabaseHolder.writer.enqueue(DatabaseOperationController.listInsert(result, created));
        }
        // Cleanup runs for the same states that were just written, so a deleted list with position
        // -1 or 1 falls through to the else branch.
        if (dateDeleted != null && sharingState != -1 && sharingState != 1) {
            if (result.filter == null) {
                SearchQuery query = new SearchQuery("listId:" + result.id);
                ArrayList tasks = new TaskFilter(((RTMApplication) this.value).tasksById, query.terms, false).search(false, false);
                HashMap seriesIds = new HashMap(tasks.size());
                HashMap taskIds = new HashMap(tasks.size());
                // When hasMatchingItemOfType(2, result) is false, the list's tasks are only
                // dropped from tasksById. Otherwise each is moved to the first list and written,
                // and the tasks filterTasks returns for their series and task ids follow it there.
                // Either way the affected task ids are broadcast.
                if (!((RTMApplication) this.value).hasMatchingItemOfType(2, result)) {
                    int size = tasks.size();
                    for (int i = 0; i < size; i++) {
                        Task task = (Task) tasks.get(i);
                        ((RTMApplication) this.value).tasksById.remove(task.taskId);
                        taskIds.put(task.taskId, Boolean.TRUE);
                    }
                } else {
                    int size = tasks.size();
                    for (int i = 0; i < size; i++) {
                        Task task = (Task) tasks.get(i);
                        // Each moved task is written on its own, while the related tasks below are
                        // synced together through Task.syncTasks.
                        task.listId = ((RTMApplication) this.value).getFirstListId();
                        Handler taskHandler = DatabaseOperationController.handler;
                        DatabaseHolder.writer.enqueue(DatabaseOperationController.taskInsert(task, false));
                        String seriesId = task.seriesId;
                        Boolean included = Boolean.TRUE;
                        seriesIds.put(seriesId, included);
                        taskIds.put(task.taskId, included);
                    }
                    ArrayList descendants = ((RTMApplication) this.value).filterTasks(seriesIds, taskIds);
                    if (descendants != null && descendants.size() > 0) {
                        int descendantCount = descendants.size();
                        for (int i = 0; i < descendantCount; i++) {
                            ((Task) descendants.get(i)).listId = ((RTMApplication) this.value).getFirstListId();
                        }
                        Task.syncTasks(descendants);
                    }
                }
                // Ids are joined with commas for the UPDATE_INTENTS broadcast, for example
                // "t1,t2", in the HashMap's key order.
                String joinedTaskIds = AppUtils.joinCollection(taskIds.keySet(), ",");
                AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE, "task_ids", joinedTaskIds});
                ((RTMApplication) this.value).updateRequiredCounts(1, 34);
            }
            String deletedId = result.id;
            String launchList = (String) ((RTMApplication) this.value).getPreference(null, "set.launch.list");
            // Preferences are compared after resolveAlias, so an alias of the deleted list also
            // counts; the launch list falls back to "3" and the tasks list to the first list.
            if (launchList != null && ((RTMApplication) this.value).resolveAlias(launchList).equals(deletedId)) {
                ((RTMApplication) this.value).setPreference("3", "set.launch.list");
            }
            String tasksList = (String) ((RTMApplication) this.value).getPreference(null, "set.tasks.list");
            if (tasksList != null && ((RTMApplication) this.value).resolveAlias(tasksList).equals(deletedId)) {
                RTMApplication app = (RTMApplication) this.value;
                app.setPreference(app.getFirstListId(), "set.tasks.list");
            }
            ((RTMApplication) this.value).listCacheA.remove(deletedId);
            RTMApplication.logEvent(null, "AppTaskChanged");
            RTMAppWidgetListProvider.updateAllWidgets((RTMApplication) this.value, null);
            RTMWidget1by1.updateAllWidgets((RTMApplication) this.value, null);
        } else {
            ((RTMApplication) this.value).listCacheA.put(result.id, result);
            if (newFilter != null) {
                ((RTMApplication) this.value).updateRequiredCounts(1, 32);
            }
            // Change detection needs old values, so a new list, with old values null or -1, never
            // refreshes widgets here.
            boolean renamed = oldName != null && !oldName.equals(result.getName());
            boolean filterChanged = oldFilter != null && !oldFilter.equals(newFilter);
            boolean sortChanged = oldSortType != -1 && oldSortType != sortType || oldSchemeId != null && !oldSchemeId.equals(sortingSchemeId);
            if (renamed || filterChanged || sortChanged) {
                RTMAppWidgetListProvider.updateAllWidgets((RTMApplication) this.value, null);
                RTMWidget1by1.updateAllWidgets((RTMApplication) this.value, null);
            }
            SortedSources.addItemToSorter(result, sortSource);
        }
        // Value 22 goes with the secondary lists bus and 13 with the main lists bus; otherwise the
        // bundle has the same keys as the one notifyContactChanged builds.
        Integer eventValue = useSecondaryChannel ? 22 : 13;
        Bundle bundle = AppUtils.makeBundle("value", eventValue, "internalUpdate", Boolean.TRUE, "changeType", Integer.valueOf(changeType), "sID", result.id,
                "owner", Integer.valueOf(owner));
        if (!useSecondaryChannel) {
            EventBus.lists().post(bundle);
        } else {
            EventBus.secondaryLists().post(bundle);
        }
        RTMApplication.logEvent(null, "AppListViewReload");
        if (notify) {
            int messageId;
            // changeType 2, 3 and 4 map to updated, added and deleted, using the smart-list
            // strings when filter was passed. Added and deleted messages are formatted with the
            // list name, or "" when it has none.
            if (changeType != 2) {
                if (changeType != 3) {
                    if (changeType != 4) {
                        messageId = 0;
                    } else if (filter == null) {
                        messageId = R.string.INTERFACE_STATUS_LIST_DELETED;
                    } else {
                        messageId = R.string.INTERFACE_STATUS_SMART_LIST_DELETED;
                    }
                } else if (filter == null) {
                    messageId = R.string.INTERFACE_STATUS_LIST_ADDED;
                } else {
                    messageId = R.string.INTERFACE_STATUS_SMART_LIST_ADDED;
                }
            } else if (filter == null) {
                messageId = R.string.INTERFACE_STATUS_LIST_UPDATED;
            } else {
                messageId = R.string.INTERFACE_STATUS_SMART_LIST_UPDATED;
            }
            if (changeType != 3 && changeType != 4) {
                UndoToastView.showResId(messageId);
            } else {
                String message = String.format(RTMApplication.instance.getString(messageId), result.getName() != null ? result.getName() : fallbackName);
                if (filter != null) {
                    // Smart-list add and delete toasts carry the list id under "t_id" in their
                    // options bundle.
                    UndoToastView.showWithOptions(message, AppUtils.makeBundle("t_id", result.id), 3, 2, 2100);
                } else {
                    UndoToastView.showText(message);
                }
            }
        }
        ((RTMApplication) this.value).resetSyncFlag();
        return result;
    }

    /**
     * Saves a note attached to a task series, or deletes it when dateDeleted is set, and returns
     * it; a null note creates a new object. Whether the row is inserted or updated depends on
     * resolveNoteId returning null, not on note being null. notesById and the per-series maps in
     * activeCache are kept in step, and the series' tasks are synced afterwards.
     */
    public final Note
    saveNote(Note note, String noteId, String seriesId, String title, String text, Timestamp dateCreated, Timestamp dateLastModified, Timestamp dateDeleted, String authorId, String authorName) {
        boolean isNew = note == null;
        if (isNew) {
            note = new Note();
        }
        String id = ((RTMApplication) this.value).resolveNoteId(noteId);
        String resolvedSeriesId = ((RTMApplication) this.value).resolveSeriesId(seriesId);
        boolean created = id == null;
        if (created) {
            id = UUID.randomUUID().toString();
        }
        // Missing dates are filled with one shared now, so a note missing both gets equal created
        // and modified times.
        if (dateCreated == null || dateLastModified == null) {
            Timestamp timestamp = new Timestamp();
            if (dateCreated == null) {
                dateCreated = timestamp;
            }
            if (dateLastModified == null) {
                dateLastModified = timestamp;
            }
        }
        note.id = id;
        note.seriesId = resolvedSeriesId;
        note.title = title;
        note.content = text;
        note.dateCreated = dateCreated;
        note.dateLastModified = dateLastModified;
        note.dateDeleted = dateDeleted;
        // The note is stored uncompressed with its content loaded, and its entry in Note.cache is
        // dropped after the write is queued.
        note.compressed = false;
        note.compressedContent = null;
        note.loaded = true;
        note.sourceId = authorId;
        note.sourceName = authorName;
        Handler handler = DatabaseOperationController.handler;
        DatabaseHolder.writer.enqueue(DatabaseOperationController.noteInsert(note, created));
        Note.cache.remove(note.id);
        // On delete the note leaves its series map, and the series entry itself is removed once
        // that map is empty or absent.
        if (dateDeleted != null) {
            ((RTMApplication) this.value).notesById.remove(note.id);
            ItemMap notesBySeries = ((RTMApplication) this.value).activeCache;
            HashMap notes = (HashMap) notesBySeries.get(note.seriesId);
            if (notes != null) {
                notes.remove(note.id);
                if (notes.size() == 0) {
                    notesBySeries.remove(note.seriesId);
                }
            } else {
                notesBySeries.remove(note.seriesId);
            }
        } else {
            ((RTMApplication) this.value).notesById.put(note.id, note);
            ItemMap notesBySeries = ((RTMApplication) this.value).activeCache;
            HashMap notes = (HashMap) notesBySeries.get(note.seriesId);
            if (notes == null) {
                notes = new HashMap();
                // putIfAbsent keeps a series map already present, so notes filed under the series
                // are not lost.
                HashMap existing = (HashMap) notesBySeries.putIfAbsent(note.seriesId, notes);
                if (existing != null) {
                    notes = existing;
                }
            }
            notes.put(note.id, note);
        }
        RTMApplication app = (RTMApplication) this.value;
        HashMap seriesIds = new HashMap(1);
        seriesIds.put(resolvedSeriesId, resolvedSeriesId);
        // groupByListId is given a one-entry map holding the resolved series id, and any tasks it
        // returns for that id are synced.
        ArrayList tasks = (ArrayList) app.groupByListId(seriesIds).get(resolvedSeriesId);
        if (tasks != null) {
            Task.syncTasks(tasks);
        }
        // The toast says added when note was null, deleted when dateDeleted is set, and updated
        // otherwise; a null note with dateDeleted still says added.
        UndoToastView.showResId(isNew ? R.string.INTERFACE_STATUS_NOTE_ADDED
                : dateDeleted != null ? R.string.INTERFACE_STATUS_NOTE_DELETED : R.string.INTERFACE_STATUS_NOTE_UPDATED);
        return note;
    }

    /**
     * When sortKey is "4" (case-insensitive) and the item's current key differs, stores the order
     * of its tasks under the current key on the item as predecessor ids. Any other sortKey, or a
     * null item, does nothing; sortKey must not be null.
     */
    public final void
    sortItems(SortableList sortableList, int kind, String sortKey) {
        if (sortableList == null) {
            return;
        }
        if (sortKey.equalsIgnoreCase("4")) {
            String currentKey;
            // The current key is the item's own key, or the remapped default task sort order
            // preference when it has none.
            if (sortableList.getSortKey() == null) currentKey = SortSetting.remapKey((String) ((RTMApplication) this.value).getPreference("0", "set.tasks.sortorder"));
            else currentKey = sortableList.getSortKey();
            if (!currentKey.equalsIgnoreCase(sortKey)) {
                SidebarItem sidebarItem;
                // kind picks how the item's tasks are found: 2 tag, 0 list, 1 one of the fixed ids
                // "all", "today", "tomorrow" or "given", 3 place, 4 contact. Any other kind or
                // fixed id leaves sidebarItem null and nothing is stored.
                if (kind == 2) sidebarItem = SidebarAdapter.tagQuery(sortableList.getName());
                else if (kind == 0) sidebarItem = ListsSection.toItem((TaskList) sortableList);
                else if (kind == 1) {
                    if (sortableList.getId().equals("all")) sidebarItem = FixedDataSource.createAllTasksItem();
                    else if (sortableList.getId().equals("today")) sidebarItem = AbstractDueSection.createDueSection(1);
                    else if (sortableList.getId().equals("tomorrow")) sidebarItem = AbstractDueSection.createDueSection(2);
                    else if (sortableList.getId().equals("given")) sidebarItem = FixedDataSource.createGivenItem();
                    else sidebarItem = null;
                } else if (kind == 3) sidebarItem = SidebarAdapter.locationQuery((Place) sortableList);
                else if (kind == 4) sidebarItem = SidebarAdapter.contactQuery((Contact) sortableList);
                else sidebarItem = null;
                if (sidebarItem != null) {
                    // Tasks with their parents are sorted by the current key's scheme; sorted [X,
                    // Y, Z] store {X: null, Y: X, Z: Y} on the item.
                    ArrayList tasks = sidebarItem.getFilter().getTasksWithParents();
                    if (tasks.size() > 0) {
                        SortSetting sortOption = SortConstants.comparator.getSortOption(currentKey);
                        Collections.sort(tasks, new app.tasks.sort.SortComparator(sortOption));
                        HashMap hashMap = new HashMap(tasks.size());
                        for (int i = 0; i < tasks.size(); i++) {
                            Task task2 = (Task) tasks.get(i);
                            if (i == 0) {
                                hashMap.put(task2.taskId, null);
                            } else {
                                hashMap.put(task2.taskId, ((Task) tasks.get(i - 1)).taskId);
                            }
                        }
                        sortableList.setFromMap(hashMap);
                        // For lists, collectSubtasks also stores sibling order on each task that
                        // has children and those tasks are synced; other kinds only update the
                        // item.
                        if (kind == 0) {
                            ArrayList allTasks = new ArrayList(tasks.size());
                            for (Task task2 : (ArrayList<Task>) tasks) {
                                collectSubtasks(task2, currentKey, allTasks);
                            }
                            Task.syncTasks(allTasks);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves a reminder and keeps its per-series list in deletedItems, which getReminderChanges
     * reads, in step. A reminder missing from historyCache is inserted and any other updated;
     * dateLastModified is always set to now.
     */
    public final void
    saveFilter(Reminder reminder) {
        Object existing = ((RTMApplication) this.value).historyCache.get(reminder.reminderId);
        int index = 0;
        boolean isNew = existing == null;
        reminder.dateLastModified = new Timestamp();
        Handler handler = DatabaseOperationController.handler;
        DatabaseHolder.writer.enqueue(DatabaseOperationController.seriesReminderInsert(reminder, isNew));
        ArrayList list = (ArrayList) ((RTMApplication) this.value).deletedItems.get(reminder.taskSeriesId);
        int position = -1;
        if (list != null) {
            // position ends as the last index holding this reminderId; that entry is removed so
            // the reminder can be put back or left out.
            for (; index < list.size(); index++) {
                if (((Reminder) list.get(index)).reminderId.equals(reminder.reminderId)) position = index;
            }
            if (position != -1) list.remove(position);
        }
        if (reminder.dateDeleted != null) ((RTMApplication) this.value).historyCache.remove(reminder.reminderId);
        else {
            ((RTMApplication) this.value).historyCache.put(reminder.reminderId, reminder);
            if (list == null) {
                list = new ArrayList(5);
                ((RTMApplication) this.value).deletedItems.put(reminder.taskSeriesId, list);
            }
            // A live reminder goes back to its old index to keep list order, or is appended when
            // new; a series list is created with capacity 5 on first use.
            if (position != -1) list.add(position, reminder);
            else list.add(reminder);
        }
    }

    /**
     * Creates or updates a task from a field map and stores it in tasksById. An existing task
     * needs a map of exactly 24 entries, or IllegalArgumentException is thrown; a new one accepts
     * a partial map. The assignee is turned into a contact, the row is queued for writing, and the
     * task is indexed and moved if its list changed. With notify set, widgets refresh and an
     * UPDATE_INTENTS broadcast goes out.
     */
    public final Task
    buildTask(Task existing, HashMap hashMap, boolean notify) {
        if (existing != null && hashMap.size() != 24) {
            throw new IllegalArgumentException("Read the documentation");
        }
        Task task2;
        if (existing == null) task2 = new Task();
        else task2 = existing;
        String taskId = ((RTMApplication) this.value).resolveTaskId((String) hashMap.get("sID"));
        String seriesId = ((RTMApplication) this.value).resolveSeriesId((String) hashMap.get("sSeriesID"));
        String parentTaskId = ((RTMApplication) this.value).resolveTaskId((String) hashMap.get("sParentID"));
        String listId = (String) hashMap.get("listId");
        String assignee = (String) hashMap.get("assignee");
        String assigner = (String) hashMap.get("assigner");
        String name = (String) hashMap.get("name");
        String priority = (String) hashMap.get("priority");
        String timeEstimate = (String) hashMap.get("timeEstimate");
        String repeatRule = (String) hashMap.get("repeatRule");
        String url = (String) hashMap.get("url");
        Timestamp dateCreated = (Timestamp) hashMap.get("sDateCreated");
        Timestamp dateCompleted = (Timestamp) hashMap.get("sDateCompleted");
        Timestamp dateLastModified = (Timestamp) hashMap.get("sDateLastModified");
        Timestamp dateAdded = (Timestamp) hashMap.get("sDateAdded");
        Timestamp dueDate = (Timestamp) hashMap.get("dueDate");
        Timestamp dateDeleted = (Timestamp) hashMap.get("sDateDeleted");
        Timestamp dateStarted = (Timestamp) hashMap.get("sDateStarted");
        ArrayList participants = (ArrayList) hashMap.get("sParticipants");
        Boolean timeDue = (Boolean) hashMap.get("isTimeDue");
        boolean isTimeDue = timeDue == null ? false : timeDue.booleanValue();
        boolean completed = dateCompleted != null;
        Boolean every = (Boolean) hashMap.get("repeatEvery");
        boolean repeatEvery = every == null ? false : every.booleanValue();
        Boolean startTimeDue = (Boolean) hashMap.get("sIsStartTimeDue");
        boolean isStartTimeDue = startTimeDue == null ? false : startTimeDue.booleanValue();
        Boolean pendingFlag = (Boolean) hashMap.get("pending");
        boolean pending = pendingFlag == null ? false : pendingFlag.booleanValue();
        Integer postponedCount = (Integer) hashMap.get("sPostponed");
        int postponed = postponedCount == null ? 0 : postponedCount.intValue();
        boolean isNew;
        if (taskId == null) isNew = true;
        else isNew = false;
        // A null resolved "sID" means a new task, which gets fresh task and series UUIDs; an
        // existing task keeps its own parentTaskId and ignores "sParentID".
        if (isNew) {
            taskId = UUID.randomUUID().toString();
            seriesId = UUID.randomUUID().toString();
        } else parentTaskId = task2.parentTaskId;
        if (dateCreated == null || dateLastModified == null || dateAdded == null) {
            Timestamp timestamp = new Timestamp();
            if (dateCreated == null) dateCreated = timestamp;
            if (dateLastModified == null) dateLastModified = timestamp;
            if (dateAdded == null) dateAdded = timestamp;
        }
        // A subtask takes its parent's list, overriding "listId", whenever the parent is found; a
        // new subtask also syncs the parent.
        if (parentTaskId != null) {
            Task parent = (Task) ((RTMApplication) this.value).tasksById.get(parentTaskId);
            if (parent != null) {
                listId = parent.listId;
                if (isNew) Task.syncTask(parent);
            }
        }
        if (assignee != null) {
            // getContact lowercases the assignee and may create a pending contact for an unknown
            // email; for an unknown non-email it returns null, which clears assignee, assigner and
            // pending.
            Contact contact = getContact(0, assignee);
            if (contact != null) {
                assignee = contact.id;
                // task2.repeatRule holds the previous assignee, so the current contact becomes
                // assigner for new tasks and on reassignment.
                if (isNew || !assignee.equalsIgnoreCase(task2.repeatRule)) assigner = ((RTMApplication) this.value).getCurrentContact().id;
                // Self-assignment is never pending. A new task is pending when assignee differs
                // from assigner, and a reassigned existing task always is; an unchanged assignee
                // keeps the map's "pending" value.
                if (assignee.equals(((RTMApplication) this.value).getCurrentContact().id)) pending = false;
                else if (isNew) pending = !assignee.equalsIgnoreCase(assigner);
                else if (!assignee.equalsIgnoreCase(task2.repeatRule)) pending = true;
            } else {
                pending = false;
                assigner = null;
                assignee = null;
            }
        }
        // For an existing task listId must be non-null here; a difference from the stored list
        // triggers moveTasksToList after the write.
        boolean listChanged = !isNew && !listId.equals(task2.listId);
        task2.taskId = taskId;
        task2.listId = listId;
        task2.seriesId = seriesId;
        task2.parentTaskId = parentTaskId;
        // Map values land in fields with other names: "timeEstimate" in locationName, "url" in
        // tags, "sPostponed" in order, "sDateCompleted" in postponedAt and isNote, "sDateDeleted"
        // in reminderTime, "sDateAdded" in completedAt, "isTimeDue" in isRecurring, "repeatEvery"
        // in isSubtask, "sIsStartTimeDue" in isTimed and "repeatRule" in notes. The assignee goes
        // in repeatRule, the assigner in timeEstimate and pending in isSynced; the other methods
        // here read them under these names.
        task2.name = name;
        task2.priorityName = priority;
        task2.locationName = timeEstimate;
        task2.tags = url;
        task2.order = postponed;
        task2.createdAt = dateCreated;
        task2.postponedAt = dateCompleted;
        task2.updatedAt = dateLastModified;
        task2.dueDate = dueDate;
        task2.reminderTime = dateDeleted;
        task2.completedAt = dateAdded;
        task2.startDate = dateStarted;
        task2.isRecurring = isTimeDue;
        task2.isNote = completed;
        task2.isSubtask = repeatEvery;
        task2.isTimed = isStartTimeDue;
        task2.notes = repeatRule;
        // Updates keep recurrence and sequenceNumber; a new task starts at sequence 1 with no
        // recurrence.
        task2.recurrence = isNew ? null : task2.recurrence;
        task2.sequenceNumber = isNew ? 1 : task2.sequenceNumber;
        task2.repeatRule = assignee;
        task2.timeEstimate = assigner;
        task2.isSynced = pending;
        task2.subtasks = participants;
        Handler handler = DatabaseOperationController.handler;
        DatabaseHolder.writer.enqueue(DatabaseOperationController.taskInsert(task2, isNew));
        ((RTMApplication) this.value).tasksById.put(task2.taskId, task2);
        ((RTMApplication) this.value).indexTask(task2);
        if (listChanged) {
            ArrayList movedTasks = new ArrayList();
            movedTasks.add(task2);
            ((RTMApplication) this.value).moveTasksToList(movedTasks, listId);
        }
        if (notify) {
            RTMAppWidgetListProvider.updateAllWidgets((RTMApplication) this.value, null);
            RTMWidget1by1.updateAllWidgets((RTMApplication) this.value, null);
            String id = task2.taskId;
            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE, "task_ids", id});
        }
        return task2;
    }

    /**
     * Finds where an item now sits in list and writes the new index path and resolved id back into
     * entry. ButtonStyleResolver.ordinal maps itemType to the id resolver and map to use.
     * Unsupported ordinals, null input and deleted or unknown items return false.
     */
    public final boolean
    moveItem(IndexedValue entry, int offset, ArrayList list, int itemType) {
        if (entry == null || (String) entry.id == null || list == null) {
            return false;
        }
        int size = list.size();
        // row is the list index: the view row minus offset, so row 5 with offset 2 checks list
        // index 3.
        int row = ((RtmIndexPath) entry.index).row - offset;
        ItemMap map;
        int ordinal = ButtonStyleResolver.ordinal(itemType);
        if (ordinal == 1) {
            entry.id = ((RTMApplication) this.value).resolveAlias((String) entry.id);
            map = ((RTMApplication) this.value).listCacheA;
        } else if (ordinal == 3) {
            entry.id = ((RTMApplication) this.value).resolveLocation((String) entry.id);
            map = ((RTMApplication) this.value).filters;
        } else if (ordinal == 4) {
            entry.id = ((RTMApplication) this.value).resolveAlias((String) entry.id);
            map = ((RTMApplication) this.value).listCacheA;
        } else if (ordinal == 5) {
            entry.id = ((RTMApplication) this.value).resolveTaskId((String) entry.id);
            map = ((RTMApplication) this.value).tasksById;
            // Ordinals 5 and 7 also subtract the section, so section 1, row 5 and offset 2 check
            // index 2.
            row = (((RtmIndexPath) entry.index).row - ((RtmIndexPath) entry.index).section) - offset;
        } else if (ordinal == 7) {
            entry.id = ((RTMApplication) this.value).resolveNoteId((String) entry.id);
            map = ((RTMApplication) this.value).notesById;
            row = (((RtmIndexPath) entry.index).row - ((RtmIndexPath) entry.index).section) - offset;
        } else if (ordinal == 8) {
            entry.id = ((RTMApplication) this.value).resolveContactId((String) entry.id);
            map = ((RTMApplication) this.value).contactsById;
        } else {
            return false;
        }
        String id = (String) entry.id;
        // Fast path: the item is still at the same index, and the new path keeps row plus offset
        // with section 0.
        String rowId = (size <= 0 || row < 0 || row >= size) ? null : ((ItemBase) list.get(row)).getId();
        if (id == null) return false;
        if (id.equals(rowId)) {
            entry.index = new RtmIndexPath(row + offset, 0, itemType);
            return true;
        }
        // Otherwise a live item is searched for across the whole list; itemType 6 gets the bare
        // index and other types the index plus offset.
        ItemBase item = (ItemBase) map.get(id);
        if (item != null && item.getDateDeleted() == null) {
            for (int i = 0; i < size; i++) {
                if (id.equals(((ItemBase) list.get(i)).getId())) {
                    if (itemType == 6) {
                        entry.index = new RtmIndexPath(i, 0, itemType);
                    } else {
                        entry.index = new RtmIndexPath(i + offset, 0, itemType);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * moveItem for a selection key: first is the index path and second the id, both written back.
     */
    public final boolean locateItem(ValuePair key, int offset, ArrayList list, int itemType) {
        IndexedValue entry = new IndexedValue();
        entry.index = key.first;
        entry.id = key.second;
        boolean found = moveItem(entry, offset, list, itemType);
        key.first = entry.index;
        key.second = entry.id;
        return found;
    }

    /**
     * Returns the current contact when userName is "me". Otherwise the email is tried as an exact
     * contactsById key, then the values of getLocationValues are scanned for a case-insensitive
     * email or user name match, and the first match wins. Returns null when nothing matches.
     */
    public final Contact
    findContact(String email, String userName) {
        if (userName != null && userName.equalsIgnoreCase("me")) {
            return ((RTMApplication) this.value).getCurrentContact();
        }
        if (((RTMApplication) this.value).contactsById.containsKey(email)) {
            return (Contact) ((RTMApplication) this.value).contactsById.get(email);
        }
        for (Contact contact : (ArrayList<Contact>) ((RTMApplication) this.value).getLocationValues()) {
            if (contact.email.equalsIgnoreCase(email)) {
                return contact;
            }
            if (userName != null && contact.userName != null && contact.userName.equalsIgnoreCase(userName)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Returns a read-only view of the HashSet value, not a copy: later changes to the set show
     * through it, and the lock covers only creating the view, not reading through it.
     */
    public final Set
    getKeys() {
        Set unmodifiableSet;
        synchronized ((HashSet) this.value) {
            unmodifiableSet = Collections.unmodifiableSet(((HashSet) this.value));
        }
        return unmodifiableSet;
    }
}
