/*
 * Holds a task list, smart or plain, that behaves as a sortable list, filled from a server map
 * through updateFromMap or from a database row through the cursor constructor. Its position marks
 * the special lists: getName returns a localized label for those and the stored name for the rest.
 * A map update also rebuilds the list's permissions, one ListPermission per entry. flushIfDirty
 * queues an insert of the list on the shared database writer when the base class reports changes.
 */
package app.model;

import android.database.Cursor;
import android.os.Handler;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.HashMap;

import app.qualedex.AppUtils;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import time.Timestamp;

public final class TaskList extends SortableList {
  public String id = null;
  public String name = null;
  public boolean locked = false;
  public int position = 0;
  public String filter = null;
  public Timestamp dateCreated = null;
  public Timestamp dateLastModified = null;
  public Timestamp dateDeleted = null;
  public Timestamp dateArchived = null;
  public int sortOrder = 0;
  public int access = 0;
  public String sortingSchemeId = null;
  public String prevId = null;
  public ArrayList<ListPermission> permissions = null;
  /**
   * Localized labels for the inbox and the given-to-others list, fetched on first use and then
   * shared by every instance.
   */
  public static String inboxName;
  public static String givenName;

  public Timestamp getDateDeleted() {
    return this.dateDeleted;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getName() {
    // Position 0, and any value other than -1 and 1, returns the stored name; -1 gives the inbox
    // label and 1 the given-to-others label.
    if (this.position == 0) return this.name;
    else if (this.position == -1) {
      if (inboxName == null) {
        inboxName = RTMApplication.instance.getString(R.string.GENERAL_INBOX);
      }
      return inboxName;
    } else if (this.position == 1) {
      if (givenName == null) {
        givenName = RTMApplication.instance.getString(R.string.GENERAL_GIVEN_TO_OTHERS);
      }
      return givenName;
    }
    return this.name;
  }

  public String getFilterString() {
    // A list without a filter is filtered by its own id.
    return (this.filter == null) ? this.id : this.filter;
  }

  @Override
  public String getPrevId() {
    return this.prevId;
  }

  @Override
  public String getSortKey() {
    return this.sortingSchemeId;
  }

  @Override
  public boolean flushIfDirty() {
    boolean dirty = super.flushIfDirty();
    if (dirty) {
      Handler handler = DatabaseOperationController.handler;
      DatabaseHolder.writer.enqueue(DatabaseOperationController.listInsert(this, false));
    }
    return dirty;
  }

  public boolean isSmart() {
    // Only lists at position 0 that carry a filter count as smart; a special list with a filter
    // does not.
    return this.position == 0 && this.filter != null;
  }

  @Override
  public String toString() {
    return this.getName();
  }

  public void setId(String id) {
    this.id = id;
  }

  @SuppressWarnings("unchecked")
  public void updateFromMap(HashMap map) {
    // A null map changes nothing; otherwise every field is overwritten from the map, with null or
    // 0 passed as defaults.
    if (map == null) return;
    this.id = AppUtils.getStringOrDefault(map, "id", null);
    this.name = AppUtils.getStringOrDefault(map, "name", null);
    this.locked = AppUtils.getBoolean("locked", map);
    this.position = AppUtils.getInt(map, "position", 0);
    this.filter = AppUtils.getStringOrDefault(map, "filter", null);
    this.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", map));
    this.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", map));
    this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", map));
    this.dateArchived = ItemBase.dateFromSeconds(AppUtils.getDouble("date_archived", map));
    this.sortOrder = AppUtils.getInt(map, "sort_order", 0);
    this.access = AppUtils.getInt(map, "access", 0);
    this.sortingSchemeId = AppUtils.getStringOrDefault(map, "sorting_scheme_id", null);
    this.prevId = AppUtils.getStringOrDefault(map, "prev_id", null);
    this.setFromMap(AppUtils.getMap("task_dnd_order", map));
    ArrayList list = AppUtils.getList("perms", map);
    // When getList returns null, permissions becomes null, while an empty list gives an empty
    // permission list.
    if (list == null) {
      this.permissions = null;
    } else {
      ArrayList<ListPermission> perms = new ArrayList<>();
      for (int i = 0, size = list.size(); i < size; i++) {
        HashMap mapItem = (HashMap) list.get(i);
        ListPermission perm = new ListPermission();
        // A null entry still yields a permission with default values, so the result holds one
        // permission per entry.
        if (mapItem != null) {
          perm.contactId = AppUtils.getStringOrDefault(mapItem, "contact_id", null);
          perm.pending = AppUtils.getBoolean("pending", mapItem);
          perm.type = AppUtils.getInt(mapItem, "type", 0);
          perm.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", mapItem));
        }
        // Set after the id above is read, so each permission points at the list's new id.
        perm.listId = this.id;
        perms.add(perm);
      }
      this.permissions = perms;
    }
  }

  public TaskList() {
    this.id = null;
    this.name = null;
    this.locked = false;
    this.position = 0;
    this.filter = null;
    this.dateCreated = null;
    this.dateLastModified = null;
    this.dateDeleted = null;
    this.dateArchived = null;
    this.sortOrder = 0;
    this.access = 0;
    this.sortingSchemeId = null;
    this.prevId = null;
    this.permissions = null;
  }

  /**
   * Columns 0, 11 and 12 are not read, and permissions are not loaded from the row, so they stay
   * null. Whole-number columns are read as long and cast to int, and the lock flag is parsed from
   * text.
   */
  public TaskList(Cursor cursor) {
    this.id = null;
    this.name = null;
    this.locked = false;
    this.position = 0;
    this.filter = null;
    this.dateCreated = null;
    this.dateLastModified = null;
    this.dateDeleted = null;
    this.dateArchived = null;
    this.sortOrder = 0;
    this.access = 0;
    this.sortingSchemeId = null;
    this.prevId = null;
    this.permissions = null;
    if (!cursor.isNull(1)) {
      this.id = cursor.getString(1);
    }
    if (!cursor.isNull(2)) {
      this.name = cursor.getString(2);
    }
    if (!cursor.isNull(3)) {
      this.locked = Boolean.parseBoolean(cursor.getString(3));
    }
    if (!cursor.isNull(4)) {
      this.position = (int) cursor.getLong(4);
    }
    if (!cursor.isNull(5)) {
      this.filter = cursor.getString(5);
    }
    if (!cursor.isNull(6)) {
      this.dateCreated = ItemBase.readDate(cursor, 6);
    }
    if (!cursor.isNull(7)) {
      this.dateLastModified = ItemBase.readDate(cursor, 7);
    }
    if (!cursor.isNull(8)) {
      this.dateDeleted = ItemBase.readDate(cursor, 8);
    }
    if (!cursor.isNull(9)) {
      this.dateArchived = ItemBase.readDate(cursor, 9);
    }
    if (!cursor.isNull(10)) {
      this.sortOrder = (int) cursor.getLong(10);
    }
    // Position 0 keeps its default of 0 when the column is null, so such a row shows its stored
    // name.
    if (!cursor.isNull(13)) {
      this.access = (int) cursor.getLong(13);
    }
    if (!cursor.isNull(14)) {
      this.sortingSchemeId = cursor.getString(14);
    }
    if (!cursor.isNull(15)) {
      this.prevId = cursor.getString(15);
    }
    if (!cursor.isNull(16)) {
      this.loadSerialized(cursor.getString(16));
    } else {
      this.serializedFilter = null;
    }
  }
}
