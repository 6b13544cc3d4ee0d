/*
 * Describes one destination for reminders, identified by an address and an imType, and built from
 * a cursor row or from a key-value map. getName, getDisplayName and getSinkKey derive labels and a
 * grouping key from imType, address and name. getDisplayName and getSinkKey call methods on imType
 * directly, so callers need it set before using them.
 */
package app.model;

import android.database.Cursor;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.AppUtils;
import time.Timestamp;
import text.StringUtils;

import java.util.HashMap;

public final class NotifSink extends ItemBase {
    public String address;
    public Timestamp dateDeleted;
    public Timestamp dateLastModified;
    public String id;
    public String imType;
    public String name;
    public boolean remindersActive;
    public boolean verified;

    public NotifSink() {
        this.id = null;
        this.address = null;
        this.dateDeleted = null;
        this.dateLastModified = null;
        this.imType = null;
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
        // Falls back to the address when no name is set.
        String sinkName = this.name;
        return sinkName == null ? this.address : sinkName;
    }

    /**
     * Replaces every field from the map in one pass; a null map leaves the object unchanged, and
     * string keys pass null to AppUtils as their default.
     */
    public final void updateFromMap(HashMap<String, Object> hashMap) {
        if (hashMap != null) {
            this.id = AppUtils.getStringOrDefault(hashMap, "id", (String) null);
            this.address = AppUtils.getStringOrDefault(hashMap, "address", (String) null);
            this.dateLastModified = ItemBase.dateFromSeconds(AppUtils.getDouble("date_last_modified", hashMap));
            this.dateDeleted = ItemBase.dateFromSeconds(AppUtils.getDouble("date_deleted", hashMap));
            this.imType = AppUtils.getStringOrDefault(hashMap, "im_type", (String) null);
            this.remindersActive = AppUtils.getBoolean("reminders_active", hashMap);
            this.verified = AppUtils.getBoolean("verified", hashMap);
            this.name = AppUtils.getStringOrDefault(hashMap, "name", (String) null);
        }
    }

    /**
     * Picks a label in order: a localized string for the html5notif type, then the stored name,
     * then a device label, then the raw address.
     */
    public final String getDisplayName() {
        String deviceType;
        if (this.imType.equals("html5notif")) {
            return RTMApplication.instance.getString(R.string.INTERFACE_CONTACT_METHOD_HTML5_SHORT);
        }
        String sinkName = this.name;
        if (sinkName != null) {
            return sinkName;
        }
        String type = this.imType;
        // Address markers override imType: "|ipad" or "|ipod" found after the first character
        // selects that device, and a marker at index 0 is ignored because indexOf must exceed
        // zero. For example, "tok|IPAD" lowercased finds "|ipad" at 3 and selects "ipad".
        if (this.address.toLowerCase().indexOf("|ipad") > 0) {
            deviceType = "ipad";
        } else {
            deviceType = this.address.toLowerCase().indexOf("|ipod") > 0 ? "ipod" : type;
        }
        if (deviceType.equals("ipad")) {
            return "iPad";
        }
        if (deviceType.equals("iphone")) {
            return "iPhone";
        }
        if (deviceType.equals("ipod")) {
            return "iPod";
        }
        // Other types, and device types without a label, show the address itself.
        return this.address;
    }

    public final String getSinkKey() {
        String token;
        if (this.imType.equals("html5notif")) {
            return "1";
        }
        if (this.imType.equals("email")) {
            return "2" + this.address;
        } else if (this.imType.equals("mobile")) {
            return "3" + this.address;
        } else {
            if (this.imType.equals("ipod") || this.imType.equals("iphone") || this.imType.equals("ipad")) {
                String sinkAddress = this.address;
                String deviceType = this.imType;
                if (sinkAddress.toLowerCase().indexOf("|ipad") > 0) {
                    deviceType = "ipad";
                } else if (this.address.toLowerCase().indexOf("|ipod") > 0) {
                    deviceType = "ipod";
                }
                // Only the text after the first colon is kept as the device token, and only when
                // the colon is not the first character: "dev:abc" yields "abc" while ":abc" stays
                // whole.
                int colonIndex = sinkAddress.indexOf(":");
                if (colonIndex > 0) {
                    token = sinkAddress.substring(colonIndex + 1);
                } else {
                    token = sinkAddress;
                }
                // Device keys start with "4" plus the device type resolved from the address
                // markers; the name (empty when null) and the token are then added by
                // StringUtils.appendAndBuild.
                StringBuilder builder = new StringBuilder("4");
                builder.append(deviceType);
                String sinkName = this.name;
                if (sinkName == null) {
                    sinkName = "";
                }
                return StringUtils.appendAndBuild(builder, sinkName, token);
            } else if (this.imType.equals("twitter")) {
                return "5" + this.address;
            } else {
                // Unrecognized types embed the type text itself, so two different unknown types do
                // not share keys.
                return "6" + this.imType + this.address;
            }
        }
    }

    @Override
    public final String toString() {
        return "<RTMNotifSink " + this.id + " " + this.name + " ad: " + this.address + " im: " + this.imType + " ra: " + this.remindersActive + " v: " + this.verified + " dlm: " + this.dateLastModified + ">";
    }

    /**
     * Reads columns 1 to 8, skipping column 0; boolean columns hold text parsed with parseBoolean,
     * so only "true" sets them.
     */
    public NotifSink(Cursor cursor) {
        this.id = null;
        this.address = null;
        this.dateDeleted = null;
        this.dateLastModified = null;
        this.imType = null;
        if (cursor.isNull(1)) {
            this.id = null;
        } else {
            this.id = cursor.getString(1);
        }
        if (cursor.isNull(2)) {
            this.address = null;
        } else {
            this.address = cursor.getString(2);
        }
        if (cursor.isNull(3)) {
            this.dateLastModified = null;
        } else {
            this.dateLastModified = ItemBase.readDate(cursor, 3);
        }
        if (cursor.isNull(4)) {
            this.dateDeleted = null;
        } else {
            this.dateDeleted = ItemBase.readDate(cursor, 4);
        }
        if (cursor.isNull(5)) {
            this.imType = null;
        } else {
            this.imType = cursor.getString(5);
        }
        if (cursor.isNull(6)) {
            this.remindersActive = false;
        } else {
            this.remindersActive = Boolean.parseBoolean(cursor.getString(6));
        }
        if (cursor.isNull(7)) {
            this.verified = false;
        } else {
            this.verified = Boolean.parseBoolean(cursor.getString(7));
        }
        if (cursor.isNull(8)) {
            this.name = null;
        } else {
            this.name = cursor.getString(8);
        }
    }
}
