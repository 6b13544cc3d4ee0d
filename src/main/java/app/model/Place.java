/*
 * Represents a saved location with coordinates, map zoom, timestamps and list-ordering data
 * inherited from SortableList. Instances come from a cursor row, from a key-value map, or from a
 * name and id pair. flushIfDirty extends the parent's flush by queueing a write of this place on
 * the shared database writer, so every successful flush also persists the place. The sort key and
 * previous-id link come from sortingSchemeId and prevId.
 */
package app.model;

import android.database.Cursor;
import android.location.Location;
import android.os.Handler;

import app.qualedex.AppUtils;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import time.Timestamp;

import java.util.HashMap;

public final class Place extends SortableList {
    public String address;
    public boolean viewable;
    public Timestamp dateAdded;
    public Timestamp dateCreated;
    public Timestamp dateDeleted;
    public Timestamp dateLastModified;
    public String id;
    public double latitude;
    public Location location;
    public String name;
    public String sortingSchemeId;
    public String ownerId;
    public double longitude;
    public int zoom;
    public String prevId;

    public Place() {
        this.sortingSchemeId = null;
        this.prevId = null;
        this.ownerId = null;
    }

    @Override
    public final boolean flushIfDirty() {
        // Relies on super.flushIfDirty to decide whether anything changed. Only a true result
        // queues DatabaseOperationController.locationInsert on the writer, and that same result is
        // returned, so callers see whether work happened.
        boolean flushed = super.flushIfDirty();
        if (flushed) {
            Handler handler = DatabaseOperationController.handler;
            DatabaseHolder.writer.enqueue(DatabaseOperationController.locationInsert(this, false));
        }
        return flushed;
    }

    public final String getDisplayId() {
        return this.id;
    }

    @Override
    public final Timestamp getDateDeleted() {
        return this.dateDeleted;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * The sort key is the sorting scheme id, which is null unless loaded from a map or a cursor.
     */
    @Override
    public final String getSortKey() {
        return this.sortingSchemeId;
    }

    @Override
    public final String getPrevId() {
        return this.prevId;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    public final void setId(String newId) {
        this.id = newId;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Overwrites all fields from the map; a null map leaves the place unchanged. Dates arrive as
     * seconds and pass through ItemBase.dateFromSeconds.
     */
    public final void updateFromMap(HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            this.id = AppUtils.getStringOrDefault(hashMap, "id", (String) null);
            this.name = AppUtils.getStringOrDefault(hashMap, "name", (String) null);
            this.latitude = AppUtils.getDouble("latitude", hashMap);
            this.longitude = AppUtils.getDouble("longitude", hashMap);
            this.address = AppUtils.getStringOrDefault(hashMap, "address", (String) null);
            this.zoom = AppUtils.getInt(hashMap, "zoom", 0);
            this.viewable = AppUtils.getBoolean("viewable", hashMap);
            this.dateCreated = ItemBase.dateFromSeconds(AppUtils.getDouble("date_created", hashMap));
            this.dateAdded = ItemBase.dateFromSeconds(AppUtils.getDouble("date_added", hashMap));
            this.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", hashMap));
            this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", hashMap));
            this.sortingSchemeId = AppUtils.getStringOrDefault(hashMap, "sorting_scheme_id", (String) null);
            this.prevId = AppUtils.getStringOrDefault(hashMap, "prev_id", (String) null);
            // The task_dnd_order submap is handed to the inherited setFromMap before ownerId is
            // read.
            setFromMap(AppUtils.getMap("task_dnd_order", hashMap));
            this.ownerId = AppUtils.getStringOrDefault(hashMap, "owner_id", (String) null);
        }
    }

    /**
     * Builds a minimal place with only a name and an id; coordinates, zoom and flags keep the Java
     * defaults of zero and false.
     */
    public Place(String placeName, String placeId) {
        this.sortingSchemeId = null;
        this.prevId = null;
        this.ownerId = null;
        this.name = placeName;
        this.id = placeId;
    }

    /**
     * Reads columns 1 to 15 in fixed order, skipping column 0; missing numbers become 0, missing
     * text becomes null and missing flags become false.
     */
    public Place(Cursor cursor) {
        this.sortingSchemeId = null;
        this.prevId = null;
        this.ownerId = null;
        if (cursor.isNull(1)) {
            this.id = null;
        } else {
            this.id = cursor.getString(1);
        }
        if (cursor.isNull(2)) {
            this.name = null;
        } else {
            this.name = cursor.getString(2);
        }
        if (cursor.isNull(3)) {
            this.latitude = 0.0d;
        } else {
            this.latitude = cursor.getDouble(3);
        }
        if (cursor.isNull(4)) {
            this.longitude = 0.0d;
        } else {
            this.longitude = cursor.getDouble(4);
        }
        if (cursor.isNull(5)) {
            this.address = null;
        } else {
            this.address = cursor.getString(5);
        }
        if (cursor.isNull(6)) {
            this.zoom = 0;
        } else {
            this.zoom = (int) cursor.getLong(6);
        }
        if (cursor.isNull(7)) {
            this.viewable = false;
        } else {
            this.viewable = Boolean.parseBoolean(cursor.getString(7));
        }
        if (cursor.isNull(8)) {
            this.dateCreated = null;
        } else {
            this.dateCreated = ItemBase.readDate(cursor, 8);
        }
        if (cursor.isNull(9)) {
            this.dateAdded = null;
        } else {
            this.dateAdded = ItemBase.readDate(cursor, 9);
        }
        if (cursor.isNull(10)) {
            this.dateLastModified = null;
        } else {
            this.dateLastModified = ItemBase.readDate(cursor, 10);
        }
        if (cursor.isNull(11)) {
            this.dateDeleted = null;
        } else {
            this.dateDeleted = ItemBase.readDate(cursor, 11);
        }
        if (cursor.isNull(12)) {
            this.sortingSchemeId = null;
        } else {
            this.sortingSchemeId = cursor.getString(12);
        }
        if (cursor.isNull(13)) {
            this.prevId = null;
        } else {
            this.prevId = cursor.getString(13);
        }
        // Column 14 holds serialized text parsed by the inherited loadSerialized; a null column
        // clears serializedFilter directly instead.
        if (cursor.isNull(14)) {
            this.serializedFilter = null;
        } else {
            loadSerialized(cursor.getString(14));
        }
        if (cursor.isNull(15)) {
            this.ownerId = null;
        } else {
            this.ownerId = cursor.getString(15);
        }
    }
}
