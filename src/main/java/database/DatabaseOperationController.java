/*
 * Builds and executes the SQL writes that persist model objects. Each static insert method turns
 * one model object into an OperationBatch of two DatabaseWriteTasks: the row INSERT (SQL text,
 * positional values, SqlOperation kind) and an ops row that records the change with an op code. A
 * task is handed to enqueue, which passes it to the executor. When a batch runs, transactionDepth
 * and endTransaction make nested batches share one transaction. executeSql dispatches on the
 * operation's ordinal and uses bindArgs to turn Java values into SQLite bindings; SELECT results
 * come back as HashMaps whose values are typed by column name.
 */
package database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import com.zenderex.MobileRTM.RTMApplication;

import app.datetime.OrdinalHolder;
import app.datetime.RecurrenceParser;

import app.model.Contact;
import app.model.ContactRecord;
import app.model.FixedContext;
import app.model.Note;
import app.model.Place;
import app.model.Reminder;
import app.model.TagProperty;
import app.model.Task;
import app.model.TaskList;

import text.StringUtils;

import time.Duration;
import time.Timestamp;

import app.ui.IndexedRunnable;

import app.qualedex.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class DatabaseOperationController {
    /**
     * Main-thread handler used by endTransaction to post IndexedRunnable(3) after a successful
     * COMMIT; while it is null, nothing is posted.
     */
    public static Handler handler;
    /**
     * Read by taskInsert for its debug dirty-task map and checked by endTransaction before
     * posting; null disables both.
     */
    public static RTMApplication application;
    /**
     * Runs every task passed to enqueue, so callers return before the SQL executes.
     */
    public ExecutorService executor;
    /**
     * Source of the writable database for transaction control here and in OperationBatch.
     */
    public RtmDatabaseHelper dbHelper;
    /**
     * Row id returned by the most recent successful INSERT in executeSql; it stays -1 until one
     * succeeds and is left unchanged by failed inserts.
     */
    public long lastInsertId = -1L;
    /**
     * Nesting count of open batches: OperationBatch sends BEGIN only when it is 0 and then
     * increments it, and endTransaction decrements it and sends COMMIT when it falls back to 0.
     */
    public int transactionDepth = 0;

    // Columns whose values are read back as plain strings instead of being parsed as numbers or booleans.
    public static final HashSet stringColumnNames = new HashSet(12);

    static {
        // Seventeen names are added across these lines, so the set grows past its initial capacity
        // of 12.
        Collections.addAll(stringColumnNames, "id", "hint", "name", "content");
        Collections.addAll(stringColumnNames, "tag", "filter", "address", "estimate");
        Collections.addAll(stringColumnNames, "url", "token", "section", "priority");
        Collections.addAll(stringColumnNames, "rrule", "source", "contact_first_name", "contact_last_name");
        stringColumnNames.add("contact_username");
    }

    /**
     * Binds args in order to the statement's 1-based placeholders and returns false only when
     * statement or args is null, which also covers a statement that failed to compile in
     * executeSql.
     */
    public static boolean bindArgs(SQLiteStatement statement, Object[] args) {
        if (statement != null && args != null) {
            int length = args.length;
            // SQLite parameter positions start at 1, so index runs one ahead of i2.
            int index = 1;
            for (int i2 = 0; i2 < length; i2++) {
                Object arg = args[i2];
                if (arg == null) {
                    statement.bindNull(index);
                } else if (arg instanceof String) {
                    statement.bindString(index, (String) arg);
                } else if (arg instanceof Long) {
                    statement.bindLong(index, (Long) arg);
                } else if (arg instanceof Integer) {
                    // Integers are widened to long because SQLiteStatement has no int binding.
                    statement.bindLong(index, ((Integer) arg).longValue());
                } else if (arg instanceof Double) {
                    statement.bindDouble(index, (Double) arg);
                } else if (arg instanceof Boolean) {
                    // Booleans are stored as the text "true" or "false"; the SELECT path in
                    // executeSql turns those strings back into Boolean values.
                    statement.bindString(index, ((Boolean) arg).toString());
                } else if (arg instanceof Timestamp) {
                    // Timestamps are stored as whole seconds
                    statement.bindDouble(index, ((Timestamp) arg).millis / 1000L);
                } else if (arg instanceof byte[]) {
                    statement.bindBlob(index, (byte[]) arg);
                } else {
                    // Any other type is stored as NULL rather than failing the whole statement.
                    statement.bindNull(index);
                }
                index++;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a batch of the contact INSERT followed by its ops entry; nothing runs until the
     * batch itself is run.
     */
    public static OperationBatch contactInsert(Contact contact, boolean synced) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 14;
        // The fifteen values fill the fifteen placeholders by position, so serializedFilter lands
        // in task_dnd_order and the boolean flags are bound as "true"/"false" text.
        databaseWriteTask.args = new Object[]{"INSERT INTO contact (id, first_name, last_name, user_name, email_address, is_direct_contact, is_pending_contact, date_deleted, sorting_scheme_id, prev_id, task_dnd_order, avatar_path, blocked_by_contact, contact_blocked, date_account_closed) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{contact.id, contact.firstName, contact.lastName, contact.userName, contact.email, new Boolean(contact.isDirect), new Boolean(contact.isPending), contact.dateDeleted, contact.sortingSchemeId, contact.prevId,
                contact.serializedFilter, contact.avatarPath, new Boolean(contact.isBlockedBy), new Boolean(contact.isBlocked), contact.dateClosed}, SqlOperation.kINSERT};
        items.add(databaseWriteTask);
        // Op code 0 when synced, otherwise 1 for a live contact and 2 for one with dateDeleted
        // set; for example, unsynced with dateDeleted null gives 1.
        items.add(opsInsert(synced ? 0 : contact.dateDeleted == null ? 1 : 2, contact.id, "contact", null));
        return operationBatch;
    }

    /**
     * Unlike the other inserts, this always records op 1, because it takes no synced flag and has
     * no deletion date to check.
     */
    public static OperationBatch fixedContextInsert(FixedContext fixedContext) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 13;
        databaseWriteTask.args = new Object[]{"INSERT INTO fixed_context (id, sorting_scheme_id, task_dnd_order) VALUES (?, ?, ?)",
                new Object[]{fixedContext.id, fixedContext.sortingSchemeId, fixedContext.serializedFilter}, SqlOperation.kINSERT};
        items.add(databaseWriteTask);
        items.add(opsInsert(1, fixedContext.id, "fixed_context", null));
        return operationBatch;
    }

    /**
     * Builds the list INSERT plus its ops row, using the same 0/1/2 op choice as contactInsert.
     */
    public static OperationBatch listInsert(TaskList taskList, boolean synced) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 8;
        databaseWriteTask.args = new Object[]{"INSERT INTO list (id, name, locked, position, filter, date_created, date_last_modified, date_deleted, date_archived, sort_order, access, sorting_scheme_id, prev_id, task_dnd_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{taskList.id, taskList.getName(), new Boolean(taskList.locked), taskList.position, taskList.filter, taskList.dateCreated, taskList.dateLastModified, taskList.dateDeleted, taskList.dateArchived, taskList.sortOrder, taskList.access, taskList.sortingSchemeId,
                taskList.prevId, taskList.serializedFilter}, SqlOperation.kINSERT};
        ArrayList arrayList = taskList.permissions;
        // The permissions payload is attached only when the list has at least one permission; a
        // null or empty list leaves payload unset.
        if (arrayList != null && arrayList.size() > 0) {
            databaseWriteTask.payload = AppUtils.mapOf("permissions", taskList.permissions);
        }
        items.add(databaseWriteTask);
        items.add(opsInsert(synced ? 0 : taskList.dateDeleted == null ? 1 : 2, taskList.id, "list", null));
        return operationBatch;
    }

    /**
     * Builds the location INSERT plus its ops row; op is 0 when synced, otherwise 1 or 2 depending
     * on dateDeleted.
     */
    public static OperationBatch locationInsert(Place place, boolean synced) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 9;
        databaseWriteTask.args = new Object[]{"INSERT INTO location (id, name, latitude, longitude, address, zoom, viewable, date_created, date_added, date_last_modified, date_deleted, sorting_scheme_id, prev_id, task_dnd_order, owner_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{place.id, place.name, place.latitude, place.longitude, place.address, place.zoom, place.viewable, place.dateCreated, place.dateAdded, place.dateLastModified, place.dateDeleted, place.sortingSchemeId, place.prevId, place.serializedFilter, place.ownerId},
                SqlOperation.kINSERT};
        items.add(databaseWriteTask);
        items.add(opsInsert(synced ? 0 : place.dateDeleted == null ? 1 : 2, place.id, "location", null));
        return operationBatch;
    }

    public static OperationBatch noteInsert(Note note, boolean synced) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        int op;
        // The op is worked out first because it decides below whether any note content is stored
        // at all.
        if (synced) {
            op = 0;
        } else if (note.dateDeleted == null) {
            op = 1;
        } else {
            op = 2;
        }
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 6;
        String content;
        byte[] compressedContent;
        boolean compressed;
        // Deleted notes (op 2) store neither plain nor compressed content; live notes keep
        // already-compressed bytes as they are, and plain text over 250 characters is gzipped from
        // its UTF-8 bytes.
        if (op != 2) {
            compressed = note.compressed;
            if (compressed) {
                compressedContent = note.compressedContent;
                content = null;
            } else {
                content = note.content;
                // Long note text is stored compressed instead of as plain content
                if (content != null && content.length() > 250) {
                    // A 300-character note gives gzipped bytes here, so the content column gets
                    // null and is_compressed gets true; a 250-character note stays plain.
                    compressedContent = null;
                    try {
                        compressedContent = AppUtils.gzipBytes(content.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {}
                    // If encoding or gzip yields no bytes, the note falls back to plain content
                    // with is_compressed false.
                    if (compressedContent != null) {
                        content = null;
                        compressed = true;
                    } else {
                        compressed = false;
                    }
                } else {
                    compressed = false;
                    compressedContent = null;
                }
            }
        } else {
            content = null;
            compressed = false;
            compressedContent = null;
        }
        // id and seriesId are read before note.load(); title, dates and the remaining fields are
        // read after it.
        String id = note.id;
        String series = note.seriesId;
        note.load();
        databaseWriteTask.args = new Object[]{"INSERT INTO note (id, task_series_id, title, content, date_created, date_deleted, date_last_modified, is_compressed, compressed_content, creator_id, last_editor_id, note_generated_from_id) VALUES (?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, series, note.title, content, note.dateCreated, note.dateDeleted, note.dateLastModified, compressed, compressedContent, note.sourceId, note.sourceName, note.genFrom}, SqlOperation.kINSERT};
        items.add(databaseWriteTask);
        items.add(opsInsert(op, note.id, "note", null));
        return operationBatch;
    }

    /**
     * Takes no synced flag, so the ops row is always 1 or 2, depending only on dateDeleted.
     */
    public static OperationBatch notificationInsert(ContactRecord contactRecord) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 15;
        databaseWriteTask.args = new Object[]{"INSERT INTO notification (id, contact_id, name, type, date_created, date_deleted, count, seen, actioned) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{contactRecord.id, contactRecord.contactId, contactRecord.name, contactRecord.type, contactRecord.dateCreated, contactRecord.dateDeleted, contactRecord.count, contactRecord.seen, contactRecord.actioned}, SqlOperation.kINSERT};
        items.add(databaseWriteTask);
        items.add(opsInsert(contactRecord.dateDeleted == null ? 1 : 2, contactRecord.id, "notification", null));
        return operationBatch;
    }

    /**
     * Builds the ops row that accompanies each insert: the row's id, its table name as type, the
     * op code and an optional hint, stamped with a new Timestamp that bindArgs stores as whole
     * seconds.
     */
    public static DatabaseWriteTask opsInsert(int op, String id, String type, String hint) {
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 5;
        databaseWriteTask.args = new Object[]{"INSERT INTO ops (version_ts, id, type, op, hint) VALUES (?, ?, ?, ?, ?)",
                new Object[]{new Timestamp(), id, type, op, hint}, SqlOperation.kINSERT};
        return databaseWriteTask;
    }

    /**
     * Converts the reminder's recurrence Duration into interval text for reminder_params, then
     * builds the INSERT and its ops row.
     */
    public static OperationBatch seriesReminderInsert(Reminder reminder, boolean synced) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 15;
        String reminderId = reminder.reminderId;
        String taskSeriesId = reminder.taskSeriesId;
        String notificationSinkId = reminder.notificationSinkId;
        Timestamp dateLastModified = reminder.dateLastModified;
        Timestamp dateDeleted = reminder.dateDeleted;
        Duration recurrence = reminder.recurrence;
        int[] daysInMonth = RecurrenceParser.DAYS_IN_MONTH;
        // reminder_params text such as "1 year 2 mons 3 days 04:05:06"
        String reminderParams;
        if (recurrence != null) {
            String text;
            // Each unit is written only when positive and is singular at exactly 1, so a Duration
            // of 2 years and 1 day becomes "2 years 1 day " before trimming.
            if (recurrence.getYears() > 0) {
                if (recurrence.getYears() == 1) {
                    text = "1 year ";
                } else {
                    Locale locale = Locale.ENGLISH;
                    text = recurrence.getYears() + " years ";
                }
            } else {
                text = "";
            }
            if (recurrence.getMonths() > 0) {
                if (recurrence.getMonths() == 1) {
                    text = text + "1 mon ";
                } else {
                    StringBuilder builder = StringUtils.newBuilder(text);
                    Locale locale = Locale.ENGLISH;
                    text = builder.append(recurrence.getMonths() + " mons ").toString();
                }
            }
            if (recurrence.getDays() > 0) {
                if (recurrence.getDays() == 1) {
                    text = text + "1 day ";
                } else {
                    StringBuilder builder = StringUtils.newBuilder(text);
                    Locale locale = Locale.ENGLISH;
                    text = builder.append(recurrence.getDays() + " days ").toString();
                }
            }
            // The time part is added only if hours, minutes or seconds are positive and is
            // zero-padded, so 1 month plus 30 minutes gives "1 mon 00:30:00"; trim drops the
            // trailing space the unit words leave.
            reminderParams = (recurrence.getHours() > 0 || recurrence.getMinutes() > 0 || recurrence.getSeconds() > 0
                    ? StringUtils.newBuilder(text)
                    .append(String.format(Locale.ENGLISH, "%02d:%02d:%02d", Integer.valueOf(recurrence.getHours()),
                    Integer.valueOf(recurrence.getMinutes()), Integer.valueOf(recurrence.getSeconds()))).toString() : text).trim();
            // A recurrence whose parts are all zero yields an empty string, which is stored as
            // NULL instead.
            if (reminderParams.length() == 0) {
                reminderParams = null;
            }
        } else {
            reminderParams = null;
        }
        Object[] values = {reminderId, taskSeriesId, notificationSinkId, dateLastModified, dateDeleted, reminderParams, reminder.reminderType, reminder.generatedFromId};
        Object[] taskArgs = new Object[3];
        taskArgs[0] = "INSERT INTO series_reminder (id, task_series_id, notification_sink_id, date_last_modified, date_deleted, reminder_params, reminder_type_code, generated_from_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        // Starts as 1 and is overridden to 0 when synced, or to 2 when a deletion date is set.
        int op = 1;
        taskArgs[1] = values;
        taskArgs[2] = SqlOperation.kINSERT;
        databaseWriteTask.args = taskArgs;
        items.add(databaseWriteTask);
        if (synced) {
            op = 0;
        } else if (reminder.dateDeleted != null) {
            op = 2;
        }
        items.add(opsInsert(op, reminder.reminderId, "series_reminder", null));
        return operationBatch;
    }

    /**
     * Tag properties are keyed by name, so the name also serves as the ops row id.
     */
    public static OperationBatch tagPropsInsert(TagProperty tagProperty, boolean synced) {
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 12;
        databaseWriteTask.args = new Object[]{"INSERT INTO tag_props (name, fg_color, bg_color, date_created, date_last_modified, date_deleted, sorting_scheme_id, prev_id, task_dnd_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{tagProperty.name, tagProperty.fgColour, tagProperty.bgColour, tagProperty.dateCreated, tagProperty.dateLastModified, tagProperty.dateDeleted, tagProperty.schemeId, tagProperty.prevId, tagProperty.serializedFilter}, SqlOperation.kINSERT};
        items.add(databaseWriteTask);
        items.add(opsInsert(synced ? 0 : tagProperty.dateDeleted == null ? 1 : 2, tagProperty.name, "tag_props", null));
        return operationBatch;
    }

    public static OperationBatch taskInsert(Task task, boolean synced) {
        // With debugging enabled and an application present, the task is recorded in dirtyTasks
        // under its taskId before the batch is built.
        if (RTMApplication.debugEnabled) {
            RTMApplication app = DatabaseOperationController.application;
            if (app != null) {
                String taskId = task.taskId;
                app.dirtyTasks.put(taskId, task);
            }
        }
        OperationBatch operationBatch = new OperationBatch();
        ArrayList items = operationBatch.operations;
        DatabaseWriteTask databaseWriteTask = new DatabaseWriteTask();
        databaseWriteTask.opCode = 7;
        String taskId = task.taskId;
        String listId = task.listId;
        String seriesId = task.seriesId;
        String name = task.name;
        Timestamp createdAt = task.createdAt;
        Timestamp postponedAt = task.postponedAt;
        Timestamp updatedAt = task.updatedAt;
        Timestamp dueDate = task.dueDate;
        Boolean isRecurring = task.isRecurring;
        Timestamp completedAt = task.completedAt;
        String priorityName = task.getPriorityName();
        Integer order = task.order;
        int[] daysInMonth = RecurrenceParser.DAYS_IN_MONTH;
        // Twenty-eight values bound by position to the twenty-eight columns below; locationName is
        // passed through OrdinalHolder.normalizeWordDuration before binding.
        Object[] values = {taskId, listId, seriesId, name, createdAt, postponedAt, updatedAt, dueDate, isRecurring, completedAt, priorityName, order, OrdinalHolder.INSTANCE.normalizeWordDuration(task.locationName), task.isNote, task.notes, task.isSubtask, task.tags, task.recurrence,
                task.reminderTime, task.sequenceNumber, task.startDate, task.isTimed, task.parentTaskId, task.serializedFilter, task.repeatRule, task.timeEstimate, task.isSynced, task.sourceId};
        Object[] taskArgs = new Object[3];
        taskArgs[0] = "INSERT INTO task (id, list_id, series_id, name, date_created, date_completed, date_last_modified, date_due, time_due, date_added, priority, postponed, estimate, completed, rrule, rrule_every, url, source, date_deleted, instance, date_start, time_start, parent_task_id, task_dnd_order, assignee, assigner, pending, task_generated_from_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        taskArgs[1] = values;
        int op = 2;
        taskArgs[2] = SqlOperation.kINSERT;
        databaseWriteTask.args = taskArgs;
        ArrayList subtasks = task.subtasks;
        // The subtasks travel as a "participants" payload, and only when there is at least one.
        if (subtasks != null && subtasks.size() > 0) {
            databaseWriteTask.payload = AppUtils.mapOf("participants", task.subtasks);
        }
        items.add(databaseWriteTask);
        // Here the op choice depends on reminderTime, not dateDeleted: 0 when synced, 1 when
        // reminderTime is null, otherwise 2.
        if (synced) {
            op = 0;
        } else if (task.reminderTime == null) {
            op = 1;
        }
        items.add(opsInsert(op, task.taskId, "task", null));
        return operationBatch;
    }

    /**
     * Hands the task to the executor and returns at once; any failure shows up only in the task's
     * own logging.
     */
    public final void enqueue(DatabaseWriteTask databaseWriteTask) {
        executor.execute(databaseWriteTask);
    }

    /**
     * Closes one nesting level: inner levels return true without touching the database, and only
     * reaching depth 0 sends COMMIT. On a successful commit, IndexedRunnable(3) is posted when
     * both handler and application are set. On false, OperationBatch issues ROLLBACK.
     */
    public final boolean endTransaction() {
        int depth = transactionDepth;
        boolean committed = true;
        transactionDepth = depth - 1;
        SQLiteDatabase sQLiteDatabase = dbHelper.getWritableDatabase();
        // Only the outermost transaction commits
        if (transactionDepth == 0) {
            committed = executeSql(sQLiteDatabase, "COMMIT", SqlOperation.kCOMMAND, null, null);
            if (committed) {
                Handler mainHandler = DatabaseOperationController.handler;
                if (mainHandler != null && application != null) {
                    mainHandler.post(new IndexedRunnable(3));
                }
            }
        }
        return committed;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Runs one SQL string, rejecting any text containing ';' before dispatching on the operation's
     * ordinal: 0 is the INSERT path, 1 and 3 share the UPDATE path, 2 is SELECT, 4 is a plain
     * command, and any other ordinal returns true without running anything.
     */
    public final boolean executeSql(SQLiteDatabase database, String sql, SqlOperation operation, Object[] args, ArrayList results) {
        if (sql.indexOf(";") != -1) {
            AppUtils.logWarning("RTMDatabaseOperationController", "DatabaseExecute: query contains ';'");
            return false;
        }
        int ordinal = operation.ordinal();
        SQLiteStatement statement = null;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    Cursor cursor;
                    // SELECT arguments are passed as strings; a Timestamp becomes whole seconds as
                    // a decimal, so 90500 ms gives "90.0", matching how bindArgs stores it.
                    if (args == null) {
                        cursor = database.rawQuery(sql, null);
                    } else {
                        String[] selectionArgs = new String[args.length];
                        int length = args.length;
                        for (int index = 0; index < length; index++) {
                            Object arg = args[index];
                            if (arg == null) {
                                selectionArgs[index] = null;
                            } else if (arg instanceof Timestamp) {
                                selectionArgs[index] = String.valueOf((double) (((Timestamp) arg).millis / 1000L));
                            } else {
                                selectionArgs[index] = arg.toString();
                            }
                        }
                        cursor = database.rawQuery(sql, selectionArgs);
                    }
                    // results must be non-null for a SELECT, because each row is added to it as a
                    // HashMap from column name to value.
                    String[] columnNames = cursor.getColumnNames();
                    int columnCount = cursor.getColumnCount();
                    while (cursor.moveToNext()) {
                        HashMap row = new HashMap<>();
                        for (int column = 0; column < columnCount; column++) {
                            // SQL NULL becomes a null entry, which takes precedence over every
                            // type rule below.
                            if (cursor.isNull(column)) {
                                row.put(columnNames[column], null);
                            } else {
                                String columnName = columnNames[column];
                                // The column name decides the type: compressed_content is read as
                                // a blob, names starting with "date_" and latitude/longitude as
                                // doubles, and everything else as a string first.
                                if (columnName.equals("compressed_content")) {
                                    row.put(columnName, cursor.getBlob(column));
                                } else if (columnName.indexOf("date_") == 0) {
                                    row.put(columnName, cursor.getDouble(column));
                                } else if (!columnName.equals("longitude") && !columnName.equals("latitude")) {
                                    String value = cursor.getString(column);
                                    // Other columns are parsed as long, double or boolean where possible
                                    if (columnName.indexOf("id") == -1 && !stringColumnNames.contains(columnName)) {
                                        try {
                                            row.put(columnName, Long.parseLong(value, 10));
                                        } catch (NumberFormatException e) {
                                            try {
                                                row.put(columnName, Double.parseDouble(value));
                                            } catch (NumberFormatException e1) {
                                                if (value.equals("true")) {
                                                    row.put(columnName, Boolean.TRUE);
                                                } else if (value.equals("false")) {
                                                    row.put(columnName, Boolean.FALSE);
                                                } else {
                                                    row.put(columnName, value);
                                                }
                                            }
                                        }
                                    } else {
                                        row.put(columnName, value);
                                    }
                                } else {
                                    row.put(columnName, cursor.getDouble(column));
                                }
                            }
                        }
                        results.add(row);
                    }
                    cursor.close();
                    return true;
                }
                // Ordinal 4 runs raw SQL with no binding, which is how the transaction control in
                // this class and in OperationBatch issues BEGIN, COMMIT and ROLLBACK.
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        return true;
                    }
                    try {
                        database.execSQL(sql);
                        return true;
                    } catch (SQLException e) {
                        AppUtils.logException("RTMDatabaseOperationController", "DatabaseExecute COMMAND failed execution", e);
                        return false;
                    }
                }
            }
            // Without arguments the SQL runs directly; with arguments it is compiled and bound,
            // and the statement is closed on every exit.
            if (args == null) {
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    AppUtils.logException("RTMDatabaseOperationController", "DatabaseExecute UPDATE failed execution", e);
                    return false;
                }
            } else {
                try {
                    // A compile failure leaves statement null, so bindArgs returns false and the
                    // failure is reported as a binding failure.
                    statement = database.compileStatement(sql);
                } catch (Exception e) {}
                if (!bindArgs(statement, args)) {
                    AppUtils.logWarning("RTMDatabaseOperationController", "DatabaseExecute: UPDATE failed binding paramaters");
                    if (statement != null) {
                        statement.close();
                    }
                    return false;
                }
                try {
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    AppUtils.logException("RTMDatabaseOperationController",
                            "DatabaseExecute UPDATE failed execution with bound paramaters", e);
                    statement.close();
                    return false;
                }
            }
        } else {
            try {
                // The INSERT path always compiles and binds, so a null args array is rejected by
                // bindArgs rather than run unbound.
                statement = database.compileStatement(sql);
            } catch (Exception e) {}
            if (!bindArgs(statement, args)) {
                AppUtils.logWarning("RTMDatabaseOperationController", "DatabaseExecute: INSERT failed binding paramaters");
                if (statement != null) {
                    statement.close();
                }
                return false;
            }
            try {
                // lastInsertId is updated only when the insert executes without throwing.
                lastInsertId = statement.executeInsert();
                statement.close();
            } catch (SQLException e) {
                AppUtils.logException("RTMDatabaseOperationController", "DatabaseExecute: INSERT failed execution", e);
                statement.close();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first result row, or null when the query fails or returns no rows; any further
     * rows are dropped.
     */
    public final HashMap querySingle(SQLiteDatabase sQLiteDatabase, String sql, Object[] args) {
        ArrayList arrayList = new ArrayList<>();
        if (!executeSql(sQLiteDatabase, sql, SqlOperation.kSELECT, args, arrayList)) {
            arrayList = null;
        }
        if (arrayList != null && arrayList.size() != 0) {
            return (HashMap) arrayList.get(0);
        }
        return null;
    }
}
