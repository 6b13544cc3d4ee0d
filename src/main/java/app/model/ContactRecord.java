package app.model;

import android.database.Cursor;

import app.qualedex.AppUtils;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import time.Timestamp;

import java.util.HashMap;

/**
 * A row of the notification table: a request from the contact contactId, of a type such as
 * "task", "list" or "contact", that the user has seen and may have actioned.
 */
public final class ContactRecord extends ItemBase {
    public String id;
    public String contactId;
    public String name;
    public String type;
    public Timestamp dateCreated;
    public Timestamp dateDeleted;
    public int count;
    public boolean seen;
    public boolean actioned;

    public ContactRecord() {
    }

    @Override
    public final Timestamp getDateDeleted() {
        return this.dateDeleted;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * A null map leaves every field unchanged.
     */
    public final void updateFromMap(HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            this.id = AppUtils.getStringOrDefault(hashMap, "id", (String) null);
            this.contactId = AppUtils.getStringOrDefault(hashMap, "contact_id", (String) null);
            this.name = AppUtils.getStringOrDefault(hashMap, "name", (String) null);
            this.type = AppUtils.getStringOrDefault(hashMap, "type", (String) null);
            this.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", hashMap));
            this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", hashMap));
            this.count = AppUtils.getInt(hashMap, "count", 0);
            this.seen = AppUtils.getBoolean("seen", hashMap);
            this.actioned = AppUtils.getBoolean("actioned", hashMap);
        }
    }

    /**
     * Marks the record actioned and writes the new version.
     */
    public final void markActioned() {
        this.actioned = true;
        DatabaseHolder.writer.enqueue(DatabaseOperationController.notificationInsert(this));
    }

    /**
     * Reads columns 1 to 9; column 0 is never read. Booleans are true only for the text "true".
     */
    public ContactRecord(Cursor cursor) {
        this.id = cursor.isNull(1) ? null : cursor.getString(1);
        this.contactId = cursor.isNull(2) ? null : cursor.getString(2);
        this.name = cursor.isNull(3) ? null : cursor.getString(3);
        this.type = cursor.isNull(4) ? null : cursor.getString(4);
        this.dateCreated = cursor.isNull(5) ? null : ItemBase.readDate(cursor, 5);
        this.dateDeleted = cursor.isNull(6) ? null : ItemBase.readDate(cursor, 6);
        this.count = cursor.isNull(7) ? 0 : (int) cursor.getLong(7);
        this.seen = !cursor.isNull(8) && Boolean.parseBoolean(cursor.getString(8));
        this.actioned = !cursor.isNull(9) && Boolean.parseBoolean(cursor.getString(9));
    }
}
