/*
 * Holds a context entry of a type and an id, linked to the entry before it through prevId and
 * filled from a server map or a database row. It keeps no sorting scheme and does not override
 * flushIfDirty.
 */
package app.model;

import android.database.Cursor;

import java.util.HashMap;

import app.qualedex.AppUtils;
import time.Timestamp;

/**
 * Links a context type and id to a predecessor through prevId, which getPrevId returns.
 */
public final class TaskContext extends SortableList {
  public String id;
  public String ctxType;
  public String ctxId;
  public String prevId;
  public Timestamp dateCreated = null;
  public Timestamp dateLastModified = null;
  public Timestamp dateDeleted = null;

  @Override
  public Timestamp getDateDeleted() {
    return this.dateDeleted;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getPrevId() {
    return this.prevId;
  }

  @SuppressWarnings("unchecked")
  public void updateFromMap(HashMap map) {
    // A null map changes nothing; otherwise all seven fields are overwritten, and dateFromSeconds
    // turns a NaN date into null.
    if (map == null) return;
    this.id = AppUtils.getStringOrDefault(map, "id", null);
    this.ctxType = AppUtils.getStringOrDefault(map, "ctx_type", null);
    this.ctxId = AppUtils.getStringOrDefault(map, "ctx_id", null);
    this.prevId = AppUtils.getStringOrDefault(map, "prev_id", null);

    this.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", map));
    this.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
    this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", map));
  }

  @Override
  public String toString() {
    // For type "tag", context id "12", id "5" and no predecessor this reads "tag 12 (5 -> prev:
    // null)".
    return this.ctxType + " " + this.ctxId + " (" + this.id + " -> prev: " + this.prevId + ")";
  }

  public TaskContext() {
    this.dateCreated = null;
    this.dateLastModified = null;
    this.dateDeleted = null;
  }

  /**
   * Reads columns 1 to 7 in field order, with dates stored as seconds; column 0 is not read, and a
   * null column leaves its field at the default, which is null for every field.
   */
  public TaskContext(Cursor cursor) {
    if (!cursor.isNull(1)) {
      this.id = cursor.getString(1);
    }
    if (!cursor.isNull(2)) {
      this.ctxType = cursor.getString(2);
    }
    if (!cursor.isNull(3)) {
      this.ctxId = cursor.getString(3);
    }
    if (!cursor.isNull(4)) {
      this.prevId = cursor.getString(4);
    }
    if (!cursor.isNull(5)) {
      this.dateCreated = ItemBase.readDate(cursor, 5);
    }
    if (!cursor.isNull(6)) {
      this.dateLastModified = ItemBase.readDate(cursor, 6);
    }
    if (!cursor.isNull(7)) {
      this.dateDeleted = ItemBase.readDate(cursor, 7);
    }
  }
}
