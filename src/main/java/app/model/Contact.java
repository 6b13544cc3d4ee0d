/*
 * Holds a contact that also works as a sortable list, filled either from a server map through
 * updateFromMap or from a database row through the cursor constructor, with both paths writing the
 * same fields. getName builds a label from the first and last names and falls back to the email.
 * getAvatarUrl builds an avatar address from the email hash, the numeric id and the avatar path,
 * then caches it. flushIfDirty queues an insert of the contact on the shared database writer when
 * the base class reports changes.
 */
package app.model;

import android.database.Cursor;
import android.os.Handler;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.HashMap;

import app.qualedex.AppUtils;
import crypto.Signer;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import time.Timestamp;

/**
 * Contact also acts as a sortable list. Its drag-and-drop order comes from "task_dnd_order" in
 * updateFromMap, or from serialized column 11 when read from a row.
 */
public final class Contact extends SortableList {
  /**
   * Stays -1 unless column 0 of a row supplies a value; updateFromMap never changes it.
   */
  public int version = -1;
  public String id;
  public String firstName = null;
  public String lastName = null;
  public String userName = null;
  public String email = null;
  public boolean isDirect;
  public boolean isPending;
  public Timestamp dateDeleted = null;
  public Timestamp dateClosed = null;
  public String sortingSchemeId = null;
  public String prevId = null;
  public String avatarPath = null;
  public String avatarUrl = null;
  public boolean isBlockedBy;
  public boolean isBlocked;

  @Override
  public Timestamp getDateDeleted() {
    return this.dateDeleted;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getName() {
    // With both names set they are joined by a space and trimmed, so "Ann" and "Lee" give "Ann
    // Lee"; with neither set the email is returned, which may itself be null.
    if (this.firstName != null && this.lastName != null) {
      return (this.firstName + " " + this.lastName).trim();
    } else if (this.firstName == null && this.lastName == null) {
      return this.email;
    } else {
      // Only one name is set here, so no separator is needed: a first name "Ann" with no last name
      // gives "Ann".
      return ((this.firstName != null ? this.firstName : "") + (this.lastName != null ? this.lastName : "")).trim();
    }
  }

  /** The name that lists, forms, widgets and smart add (+name) show for the contact. */
  @Override
  public String getDisplayName() {
    return getName();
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
      // Runs only after the base class reports dirty state; the returned flag is passed through
      // unchanged.
      DatabaseHolder.writer.enqueue(DatabaseOperationController.contactInsert(this, false));
    }
    return dirty;
  }

  /**
   * Built once and cached in avatarUrl. updateFromMap and the cursor constructor reset the cache, so a
   * changed email, id or avatar path is picked up on the next call.
   */
  public String getAvatarUrl() {
    if (avatarUrl == null) {
      String email = this.email;
      String suffix = "";
      String lowerEmail;
      // A null email is hashed as an empty string, so the hash part of the URL is always present.
      if (email != null) {
        lowerEmail = email.toLowerCase();
      } else {
        lowerEmail = "";
      }
      String url =
          "https://www.tasks.example/_/avatar/e/"
              + (lowerEmail != null ? Signer.hash(lowerEmail.trim()) : lowerEmail)
              + "/256/2";
      // The contact id is appended in base 36 when it is numeric.
      String base36Id = null;
      try {
        // A non-numeric, null or out-of-int-range id throws here and is swallowed, which leaves
        // the URL without an id or path suffix; an id of "100" becomes "2s".
        base36Id = Integer.toString(Integer.parseInt(this.id), 36);
      } catch (Exception e) {
      }
      if (base36Id != null) {
        StringBuilder builder = new StringBuilder(url + "/" + base36Id);
        String path = this.avatarPath;
        // The default image path and the value "gravatar" add no suffix, so such contacts get the
        // plain email-and-id URL.
        if (path != null
            && path.length() != 0
            && !this.avatarPath.equals("/img/avatar_default.png")
            && !this.avatarPath.equals("gravatar")) {
          String[] parts = this.avatarPath.split("/");
          if (parts.length >= 3) {
            // Takes the two segments before the last one: "/x/y/z.jpg" splits into "", "x", "y",
            // "z.jpg" and gives "/x/y"; a path with fewer than three segments adds nothing.
            suffix = "/" + parts[parts.length - 3] + "/" + parts[parts.length - 2];
          }
        }
        url = builder.append(suffix).toString();
      }
      avatarUrl = url;
    }

    return avatarUrl;
  }

  @Override
  public String toString() {
    return "<RTMContact version=: "
        + version
        + " id: "
        + id
        + " name: "
        + getName()
        + " email: "
        + email
        + " dateDel: "
        + dateDeleted
        + " dateClosed: "
        + dateClosed
        + " isPending: "
        + isPending
        + " isDirect: "
        + isDirect
        + " isBlockedBy: "
        + isBlockedBy
        + " isBlocked: "
        + isBlocked
        + ">";
  }

  public Contact() {
    this.version = -1;
    this.dateDeleted = null;
    this.dateClosed = null;
    this.sortingSchemeId = null;
    this.prevId = null;
    this.avatarPath = null;
    this.avatarUrl = null;
  }

  /**
   * Compares against the id of the application's current contact, so this contact's id must be
   * non-null.
   */
  public boolean isSelf(RTMApplication app) {
    return this.id.equals(app.getCurrentContact().id);
  }

  @SuppressWarnings("unchecked")
  public void updateFromMap(HashMap map) {
    // A null map changes nothing; otherwise every field below is overwritten, with null passed as
    // the default for the strings.
    if (map == null) return;
    this.id = AppUtils.getStringOrDefault(map, "id", null);
    this.firstName = AppUtils.getStringOrDefault(map, "first_name", null);
    this.lastName = AppUtils.getStringOrDefault(map, "last_name", null);
    this.userName = AppUtils.getStringOrDefault(map, "user_name", null);
    this.email = AppUtils.getStringOrDefault(map, "email_address", null);
    this.isDirect = AppUtils.getBoolean("is_direct_contact", map);
    this.isPending = AppUtils.getBoolean("is_pending_contact", map);

    this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", map));
    this.sortingSchemeId = AppUtils.getStringOrDefault(map, "sorting_scheme_id", null);
    this.prevId = AppUtils.getStringOrDefault(map, "prev_id", null);
    this.setFromMap(AppUtils.getMap("task_dnd_order", map));

    this.avatarPath = AppUtils.getStringOrDefault(map, "avatar_path", null);
    // Clears the cached URL so getAvatarUrl rebuilds it from the new email, id and avatar path.
    this.avatarUrl = null;

    this.isBlockedBy = AppUtils.getBoolean("blocked_by_contact", map);
    this.isBlocked = AppUtils.getBoolean("contact_blocked", map);
    this.dateClosed = ItemBase.dateFromSeconds(AppUtils.getDouble("date_account_closed", map));
  }

  /**
   * Expects this column order: 0 version, 1 id, 2 to 5 names and email, 6 and 7 direct and pending
   * flags, 8 deleted date, 9 sorting scheme, 10 previous id, 11 serialized order, 12 avatar path,
   * 13 and 14 block flags, 15 closed date; a null column keeps the field default.
   */
  public Contact(Cursor cursor) {
    this.version = -1;
    if (!cursor.isNull(0)) {
      this.version = cursor.getInt(0);
    }
    if (!cursor.isNull(1)) {
      this.id = cursor.getString(1);
    }
    if (!cursor.isNull(2)) {
      this.firstName = cursor.getString(2);
    }
    if (!cursor.isNull(3)) {
      this.lastName = cursor.getString(3);
    }
    if (!cursor.isNull(4)) {
      this.userName = cursor.getString(4);
    }
    if (!cursor.isNull(5)) {
      this.email = cursor.getString(5);
    }
    if (!cursor.isNull(6)) {
      // Flags are stored as text, and Boolean.parseBoolean is true only for "true" in any letter
      // case, so any other text reads as false.
      this.isDirect = Boolean.parseBoolean(cursor.getString(6));
    }
    if (!cursor.isNull(7)) {
      this.isPending = Boolean.parseBoolean(cursor.getString(7));
    }
    if (!cursor.isNull(8)) {
      this.dateDeleted = ItemBase.readDate(cursor, 8);
    }
    if (!cursor.isNull(9)) {
      this.sortingSchemeId = cursor.getString(9);
    }
    if (!cursor.isNull(10)) {
      this.prevId = cursor.getString(10);
    }
    if (!cursor.isNull(11)) {
      this.loadSerialized(cursor.getString(11));
    } else {
      // Without a stored order the serialized filter is cleared rather than kept from the base
      // class.
      this.serializedFilter = null;
    }
    if (!cursor.isNull(12)) {
      this.avatarPath = cursor.getString(12);
      this.avatarUrl = null;
    } else {
      this.avatarPath = null;
      this.avatarUrl = null;
    }
    if (!cursor.isNull(13)) {
      this.isBlockedBy = Boolean.parseBoolean(cursor.getString(13));
    }
    if (!cursor.isNull(14)) {
      this.isBlocked = Boolean.parseBoolean(cursor.getString(14));
    }
    if (!cursor.isNull(15)) {
      this.dateClosed = ItemBase.readDate(cursor, 15);
    }
  }
}
