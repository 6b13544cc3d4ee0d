/*
 * Pairs a task property code with a sort direction and turns the pair into display text.
 * propertyCode maps a property name to its code. propertyLabel maps a code, through its ordinal,
 * to a localized property name. toString joins that label with an arrow for the direction.
 */
package app.tasks.sort;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import app.style.ButtonStyleResolver;

public final class SortOption {
    /**
     * Captured when the class is first loaded and used for every label lookup.
     */
    public static final RTMApplication app = RTMApplication.instance;
    /**
     * Direction 2 keeps comparator results as they are and shows an up arrow; any other value
     * reverses them and shows a down arrow.
     */
    public final int direction;
    public final int property;

    public SortOption(int i, int i2) {
        this.property = i;
        this.direction = i2;
    }

    /**
     * Null and unrecognized names both fall back to code 1, which no listed name uses.
     */
    public static int propertyCode(String str) {
        if (str == null) {
            return 1;
        }
        switch (str) {
            case "source":
                return 14;
            case "date_updated":
                return 15;
            case "date_due":
                return 3;
            case "estimate":
                return 8;
            case "date_completed":
                return 11;
            case "date_added":
                return 10;
            case "location":
                return 9;
            case "name":
                return 2;
            case "priority":
                return 5;
            case "tags":
                return 6;
            case "list":
                return 7;
            case "date_start":
                return 4;
            case "date_deleted":
                return 12;
            case "assignee":
                return 16;
            case "postponed":
                return 13;
            default:
                return 1;
        }
    }

    /**
     * The branches test the ordinal, not the raw code, so these numbers need not match
     * propertyCode. Any unmatched result, including one for an unknown code, yields the name
     * label.
     */
    public static String propertyLabel(int i) {
        int classify = ButtonStyleResolver.ordinal(i);
        if (classify == 15) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_ASSIGNEE);
        }
        if (classify == 8) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_LOCATION);
        }
        if (classify == 9) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_DATEADDED);
        }
        if (classify == 10) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_DATECOMPLETED);
        }
        if (classify == 11) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_DATEDELETED);
        }
        if (classify == 2) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_DATEDUE);
        }
        if (classify == 3) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_DATESTART);
        }
        if (classify == 4) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_PRIORITY);
        }
        if (classify == 12) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_POSTPONED);
        }
        if (classify == 13) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_SOURCE);
        }
        if (classify == 14) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_DATEUPDATED);
        }
        if (classify == 5) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_TAGS);
        }
        if (classify == 6) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_LIST);
        }
        if (classify == 7) {
            return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_ESTIMATE);
        }
        return app.getResources().getString(R.string.INTERFACE_TASK_PROPERTYNAME_NAME);
    }

    @Override
    public final String toString() {
        // Character 8593 is the up arrow and 8595 the down arrow, appended right after the label
        // with no space.
        return String.format("%s%c", propertyLabel(this.property), Character.valueOf(this.direction == 2 ? (char) 8593 : (char) 8595));
    }
}
