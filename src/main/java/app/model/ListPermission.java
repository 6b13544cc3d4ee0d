/*
 * Records one contact's access to one list, read from a database row or built from the "perms"
 * entries in TaskList.updateFromMap.
 */
package app.model;

import android.database.Cursor;

import time.Timestamp;

public final class ListPermission extends ItemBase {
  public String listId = null;
  public String contactId = null;
  public boolean pending = false;
  public int type = 0;
  public Timestamp dateDeleted = null;

  @Override
  public Timestamp getDateDeleted() {
    return this.dateDeleted;
  }

  public String toString() {
    return String.format(
        "<RTMListPermission lid = %s, cid = %s, p = %s, t = %d>",
        this.listId, this.contactId, this.pending, this.type);
  }

  public ListPermission() {
    this.pending = false;
    this.type = 0;
    this.dateDeleted = null;
  }

  /**
   * Reads list id, contact id, pending flag, type and deleted date from columns 2 to 6; the
   * pending flag is stored as text, so only "true" in any letter case sets it.
   */
  public ListPermission(Cursor cursor) {
    this.pending = false;
    this.type = 0;
    this.dateDeleted = null;
    if (!cursor.isNull(2)) {
      this.listId = cursor.getString(2);
    }
    if (!cursor.isNull(3)) {
      this.contactId = cursor.getString(3);
    }
    if (!cursor.isNull(4)) {
      this.pending = Boolean.parseBoolean(cursor.getString(4));
    }
    if (!cursor.isNull(5)) {
      this.type = cursor.getInt(5);
    }
    if (!cursor.isNull(6)) {
      this.dateDeleted = ItemBase.readDate(cursor, 6);
    }
  }
}
