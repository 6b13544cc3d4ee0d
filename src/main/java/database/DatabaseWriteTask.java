/*
 * Runs one database write on the shared controller, optionally followed by related work chosen by
 * opCode. It opens a transaction only when the controller's transactionDepth is zero, raises that
 * depth, runs the main statement from args, then the follow-up steps. It ends by calling
 * endTransaction and issues ROLLBACK if that returns false. Follow-up steps that add child rows
 * read the parent row's version at lastInsertId, so they rely on the main insert having just run
 * on the same connection.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import app.qualedex.AppUtils;

import app.model.ListPermission;
import app.model.Participant;

import time.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Each instance holds one unit of work; run reads its fields once, so they must be set before it
 * executes.
 */
public class DatabaseWriteTask
implements Runnable {
    // Statement, its bind arguments and its operation kind
    public Object[] args;
    // Follow-up work on the payload: 10 tag with its tags, 11 task id change, 7 task participants, 8 list permissions
    public int opCode;
    /**
     * Its shape depends on opCode: for 10 a list of series id then tag set, for 11 a list of old
     * then new task id, for 7 and 8 a map holding participants or permissions. When null, all
     * follow-up work is skipped.
     */
    public Object payload = null;

    @Override
    public void run() {
        DatabaseOperationController databaseOperationController = DatabaseHolder.writer;
        SQLiteDatabase sQLiteDatabase = databaseOperationController.dbHelper.getWritableDatabase();
        SQLiteDatabase sQLiteDatabase2 = databaseOperationController.dbHelper.getWritableDatabase();
        boolean bl = false;
        // Only the outermost write begins a transaction; at a nonzero depth the statements join
        // the transaction already open.
        int n = databaseOperationController.transactionDepth;
        SqlOperation sqlOperation = SqlOperation.kCOMMAND;
        if (n == 0) {
            databaseOperationController.executeSql(sQLiteDatabase2, "BEGIN TRANSACTION", sqlOperation, null, null);
        }
        ++databaseOperationController.transactionDepth;
        Object[] object = this.args;
        // args holds the SQL at index 0, its bind arguments or null at 1, and the SqlOperation at
        // 2. bl records whether it succeeded, which gates opCodes 7 and 8 but not 10 or 11.
        if (object != null) {
            bl = databaseOperationController.executeSql(sQLiteDatabase, (String)object[0], (SqlOperation)object[2], object[1] == null ? null : (Object[])object[1], null);
        }
        if (this.payload != null) {
            int n2 = this.opCode;
            SqlOperation insertOperation = SqlOperation.kINSERT;
            if (n2 == 10) {
                ArrayList arrayList = (ArrayList)this.payload;
                String string = (String)arrayList.get(0);
                Object object2 = arrayList.get(1);
                // Tag rows are written only if the tag insert succeeded and a tag set was given.
                if (databaseOperationController.executeSql(sQLiteDatabase, "INSERT INTO tag (task_series_id) VALUES (?)", insertOperation, new Object[]{string}, null) && object2 != null) {
                    Set set = (Set)object2;
                    // Read straight after the tag insert, so the version comes from the row at
                    // lastInsertId and then keys each task_series_tag row.
                    HashMap hashMap = databaseOperationController.querySingle(sQLiteDatabase, "SELECT version FROM tag WHERE rowid = ?", new Object[]{new Long(databaseOperationController.lastInsertId)});
                    if (hashMap != null) {
                        Long l = (Long)hashMap.get("version");
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            // One row per tag; a set of two tags gives two inserts that share
                            // version l and series id string.
                            databaseOperationController.executeSql(sQLiteDatabase, "INSERT INTO task_series_tag (task_series_version, task_series_id, tag) VALUES (?, ?, ?)", insertOperation, new Object[]{l, string, (String)iterator.next()}, null);
                        }
                    }
                }
            } else {
                n2 = this.opCode;
                SqlOperation sqlOperation2 = SqlOperation.kUPDATE;
                if (n2 == 11) {
                    ArrayList arrayList = (ArrayList)this.payload;
                    String string = (String)arrayList.get(0);
                    // New id first, old id second
                    Object[] objectArray = new Object[]{(String)arrayList.get(1), string};
                    // The same pair renames the task, repoints child tasks, participants and
                    // unacknowledged task ops rows, so every reference changes inside one
                    // transaction.
                    databaseOperationController.executeSql(sQLiteDatabase, "UPDATE task SET id = ? WHERE id = ?", sqlOperation2, objectArray, null);
                    databaseOperationController.executeSql(sQLiteDatabase, "UPDATE task SET parent_task_id = ? WHERE parent_task_id = ?", sqlOperation2, objectArray, null);
                    databaseOperationController.executeSql(sQLiteDatabase, "UPDATE task_participant SET id = ? WHERE id = ?", sqlOperation2, objectArray, null);
                    databaseOperationController.executeSql(sQLiteDatabase, "UPDATE ops SET id = ? WHERE id = ? AND type = 'task' AND acked IS NULL", sqlOperation2, objectArray, null);
                } else if (bl && n2 == 7) {
                    ArrayList arrayList = (ArrayList)((HashMap)this.payload).get("participants");
                    if (arrayList != null) {
                        // The version of the task row at lastInsertId links every participant row
                        // to that task version.
                        HashMap hashMap = databaseOperationController.querySingle(sQLiteDatabase, "SELECT version FROM task WHERE rowid = ?", new Object[]{new Long(databaseOperationController.lastInsertId)});
                        if (hashMap != null) {
                            Long l = (Long)hashMap.get("version");
                            if (l != null) {
                                for (Participant participant : (ArrayList<Participant>)arrayList) {
                                    // Null entries are skipped rather than inserted.
                                    if (participant == null) continue;
                                    Object[] objectArray = new Object[]{l, participant.targetId, participant.contactId, participant.name, participant.email, participant.phone, participant.active};
                                    databaseOperationController.executeSql(sQLiteDatabase, "INSERT INTO task_participant (task_version, id, contact_id, contact_first_name, contact_last_name, contact_username, is_shared) VALUES (?, ?, ?, ?, ?, ?, ?)", insertOperation, objectArray, null);
                                }
                            }
                        }
                    }
                } else if (bl && n2 == 8) {
                    // Like opCode 7, this requires the main statement to have succeeded before
                    // permission rows are added for the list row at lastInsertId.
                    ArrayList arrayList = (ArrayList)((HashMap)this.payload).get("permissions");
                    if (arrayList != null) {
                        HashMap hashMap = databaseOperationController.querySingle(sQLiteDatabase, "SELECT version FROM list WHERE rowid = ?", new Object[]{new Long(databaseOperationController.lastInsertId)});
                        if (hashMap != null) {
                            Long l = (Long)hashMap.get("version");
                            if (l != null) {
                                // Collects a reduced copy of each permission, which is stored
                                // afterwards as JSON in the list's perms column.
                                ArrayList permissionMaps = new ArrayList<>();
                                for (ListPermission permission : (ArrayList<ListPermission>)arrayList) {
                                    if (permission == null) continue;
                                    // The row binds the Timestamp object itself, while the JSON
                                    // map gets the value in seconds.
                                    Object[] objectArray = new Object[]{l, permission.listId, permission.contactId, permission.pending, permission.type, permission.dateDeleted};
                                    HashMap permissionMap = new HashMap<>(4);
                                    permissionMap.put("contact_id", permission.contactId);
                                    permissionMap.put("pending", permission.pending);
                                    permissionMap.put("type", permission.type);
                                    Timestamp timestamp = permission.dateDeleted;
                                    Double dateDeleted;
                                    if (timestamp != null) {
                                        // A timestamp of 1500 milliseconds becomes 1.5; a null
                                        // timestamp stores null in the map.
                                        double millis = timestamp.millis;
                                        // Stored in seconds
                                        dateDeleted = millis / 1000.0;
                                    } else {
                                        dateDeleted = null;
                                    }
                                    permissionMap.put("date_deleted", dateDeleted);
                                    permissionMaps.add(permissionMap);
                                    databaseOperationController.executeSql(sQLiteDatabase, "INSERT INTO list_permission (list_version, list_id, contact_id, pending, type, date_deleted) VALUES (?, ?, ?, ?, ?, ?)", insertOperation, objectArray, null);
                                }
                                // Runs once after every permission row is inserted, writing all
                                // collected maps as one JSON value.
                                databaseOperationController.executeSql(sQLiteDatabase, "UPDATE list SET perms = ? WHERE rowid = ?", sqlOperation2, new Object[]{AppUtils.objectToJson(permissionMaps), l}, null);
                            }
                        }
                    }
                }
            }
        }
        // When endTransaction returns false, ROLLBACK undoes the main statement and every
        // follow-up row together, using a fresh writable handle.
        if (!databaseOperationController.endTransaction()) {
            databaseOperationController.executeSql(databaseOperationController.dbHelper.getWritableDatabase(), "ROLLBACK", sqlOperation, null, null);
        }
    }
}
