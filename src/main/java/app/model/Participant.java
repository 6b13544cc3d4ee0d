/*
 * Holds one participant linked to a target id and a contact, filled from a cursor row or field by
 * field; getId and setTaskId both work on the target id, not the contact id.
 */
package app.model;

import android.database.Cursor;

public final class Participant extends ItemBase {
    public boolean active = false;
    public String contactId;
    public String email;
    public String name;
    public String phone;
    public String targetId;
    /**
     * Read from a 64-bit column and narrowed to int in the cursor constructor; stays 0 when the
     * column is null.
     */
    public int tv = 0;

    public Participant() {
        this.targetId = null;
        this.contactId = null;
        this.name = null;
        this.email = null;
        this.phone = null;
    }

    @Override
    public final String getId() {
        return this.targetId;
    }

    public final void setTaskId(String newTargetId) {
        this.targetId = newTargetId;
    }

    @Override
    public final String toString() {
        return String.format("<RTMParticipant tv = %d, tid = %s, cid = %s>", Integer.valueOf(this.tv), this.targetId, this.contactId);
    }

    /**
     * Reads columns 1 to 7, skipping column 0; null columns fall back to 0, null or false.
     */
    public Participant(Cursor cursor) {
        if (cursor.isNull(1)) {
            this.tv = 0;
        } else {
            this.tv = (int) cursor.getLong(1);
        }
        if (cursor.isNull(2)) {
            this.targetId = null;
        } else {
            this.targetId = cursor.getString(2);
        }
        if (cursor.isNull(3)) {
            this.contactId = null;
        } else {
            this.contactId = cursor.getString(3);
        }
        if (cursor.isNull(4)) {
            this.name = null;
        } else {
            this.name = cursor.getString(4);
        }
        if (cursor.isNull(5)) {
            this.email = null;
        } else {
            this.email = cursor.getString(5);
        }
        if (cursor.isNull(6)) {
            this.phone = null;
        } else {
            this.phone = cursor.getString(6);
        }
        if (cursor.isNull(7)) {
            this.active = false;
        } else {
            this.active = Boolean.parseBoolean(cursor.getString(7));
        }
    }
}
