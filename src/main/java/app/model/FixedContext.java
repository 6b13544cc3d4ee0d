/*
 * Holds a built-in task view, such as all tasks, this week or the inbox, that behaves as a
 * sortable list keyed by a fixed id. getName maps the id to a localized label. updateFromMap
 * accepts a server update only under the condition below. flushIfDirty queues an insert of the
 * view on the shared database writer when the base class reports changes.
 */
package app.model;

import android.database.Cursor;
import android.os.Handler;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.HashMap;

import app.qualedex.AppUtils;
import database.DatabaseHolder;
import database.DatabaseOperationController;

public final class FixedContext extends SortableList {
  public String id = null;
  public String sortingSchemeId = null;

  public FixedContext() {
    this.id = null;
    this.sortingSchemeId = null;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getName() {
    // The id must be non-null; any id not listed here, including an unknown one, is shown as the
    // inbox.
    if (this.id.equals("all")) {
      return RTMApplication.instance.getString(R.string.GENERAL_ALL_TASKS);
    } else if (this.id.equals("week")) {
      return RTMApplication.instance.getString(R.string.GENERAL_THIS_WEEK);
    } else if (this.id.equals("today")) {
      return RTMApplication.instance.getString(R.string.GENERAL_TODAY);
    } else if (this.id.equals("tomorrow")) {
      return RTMApplication.instance.getString(R.string.GENERAL_TOMORROW);
    } else if (this.id.equals("given")) {
      return RTMApplication.instance.getString(R.string.GENERAL_GIVEN_TO_OTHERS);
    } else {
      return RTMApplication.instance.getString(R.string.GENERAL_INBOX);
    }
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
      DatabaseHolder.writer.enqueue(DatabaseOperationController.fixedContextInsert(this));
    }
    return dirty;
  }

  @SuppressWarnings("unchecked")
  public void updateFromMap(HashMap map) {
    if (map == null) return;
    String sch = AppUtils.getStringOrDefault(map, "sorting_scheme_id", null);
    HashMap dnd = AppUtils.getMap("task_dnd_order", map);
    // Only take the update when the sorting scheme changed or a drag-and-drop order is present.
    if (sch != null && !sch.equalsIgnoreCase(this.sortingSchemeId) || dnd != null) {
      // When the update is taken, id and scheme are overwritten from the map, so a missing key
      // sets them to null.
      this.id = AppUtils.getStringOrDefault(map, "id", null);
      this.sortingSchemeId = AppUtils.getStringOrDefault(map, "sorting_scheme_id", null);
      this.setFromMap(AppUtils.getMap("task_dnd_order", map));
    }
  }

  @Override
  public String toString() {
    return "" + "<RTMFixedContext - " + this.id + " - " + this.sortingSchemeId + " - " + this.serializedFilter + ">";
  }

  public FixedContext(String idPar) {
    this.sortingSchemeId = null;
    this.id = idPar;
  }

  /**
   * Column 1 holds the id, 2 the sorting scheme and 3 the serialized order; column 0 is not read.
   */
  public FixedContext(Cursor cursor) {
    this.id = null;
    this.sortingSchemeId = null;
    if (!cursor.isNull(1)) {
      this.id = cursor.getString(1);
    }
    if (!cursor.isNull(2)) {
      this.sortingSchemeId = cursor.getString(2);
    }
    if (!cursor.isNull(3)) {
      this.loadSerialized(cursor.getString(3));
    } else {
      this.serializedFilter = null;
    }
  }
}
