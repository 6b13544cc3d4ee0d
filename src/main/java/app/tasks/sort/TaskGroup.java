/*
 * Holds one group of a task list: its key, counts, index ranges, collapsed state and display
 * label. The key-and-property constructor derives the label from the key, reading it as
 * milliseconds, a priority code, an estimate, a postponement count or plain text depending on the
 * property's ordinal; an empty key gets a localized fallback instead. The copy constructor carries
 * over counts, ranges and display state but not the key or the flagged flag. toString prints the
 * fields for debugging.
 */
package app.tasks.sort;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import time.Timestamp;
import app.style.ButtonStyleResolver;

public class TaskGroup {
    public int count;
    public boolean flagged;
    public final String groupKey;
    /**
     * In toString, 1, 2 and 3 print as TASKS, SUBTASKS and NOTES, and any other value prints as
     * null.
     */
    public int groupType;
    public int spanCount;
    public String label;
    public int rangeStart = -1;
    public int rangeEnd = -1;
    public boolean collapsed = false;
    public int subIndex = 0;
    public int filterStart = -1;
    public int filterEnd = -1;

    public TaskGroup() {
        this.groupKey = null;
        this.count = 0;
        this.spanCount = 0;
        this.flagged = false;
        this.label = null;
        this.groupType = 1;
    }

    public TaskGroup(TaskGroup taskGroup) {
        // groupKey is final and stays null in a copy, and flagged is reset to false.
        this.groupKey = null;
        this.count = 0;
        this.spanCount = 0;
        this.flagged = false;
        this.label = null;
        this.groupType = 1;
        this.rangeStart = taskGroup.rangeStart;
        this.rangeEnd = taskGroup.rangeEnd;
        this.count = taskGroup.count;
        this.spanCount = taskGroup.spanCount;
        this.subIndex = taskGroup.subIndex;
        this.filterStart = taskGroup.filterStart;
        this.filterEnd = taskGroup.filterEnd;
        this.groupType = taskGroup.groupType;
        this.collapsed = taskGroup.collapsed;
        this.label = taskGroup.label;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("<RTMTaskGroup id: ");
        sb.append(this.groupKey);
        sb.append(" s: ");
        sb.append(this.rangeStart);
        sb.append(" e: ");
        sb.append(this.rangeEnd);
        sb.append(" c: ");
        sb.append(this.count);
        sb.append(" si: ");
        sb.append(this.subIndex);
        sb.append(" sp: ");
        sb.append(this.spanCount);
        sb.append(" fs: ");
        sb.append(this.filterStart);
        sb.append(" fe: ");
        sb.append(this.filterEnd);
        sb.append(" gt: ");
        int i = this.groupType;
        sb.append(i != 1 ? i != 2 ? i != 3 ? "null" : "NOTES" : "SUBTASKS" : "TASKS");
        sb.append(">");
        return sb.toString();
    }

    public TaskGroup(String str, int i) {
        String string;
        this.count = 0;
        this.spanCount = 0;
        this.flagged = false;
        this.groupType = 1;
        this.groupKey = str;
        // The empty-key case tests the raw property code while the later branches test its
        // ordinal; the raw codes here match those from SortOption.propertyCode, e.g. 6 for tags
        // and 16 for assignee.
        if (str == null || str.length() == 0) {
            if (i == 6) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_TAGS);
            } else if (i == 9) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_LOCATION);
            } else if (i == 3) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_DUE);
            } else if (i == 4) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_START);
            } else if (i == 8) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_ESTIMATE);
            } else if (i == 16) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_ASSIGNEE);
            } else if (i == 15) {
                string = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_UPDATED);
            } else {
                string = RTMApplication.instance.getString(R.string.TASKS_NONE);
            }
            this.label = string;
            return;
        }
        int classify = ButtonStyleResolver.ordinal(i);
        // These keys are read as epoch milliseconds, and a key that does not parse gets an empty
        // label.
        if (classify == 2 || classify == 3) {
            try {
                this.label = RTMApplication.instance.formatFriendlyDate(new Timestamp(Long.parseLong(str)), false);
                return;
            } catch (Exception unused) {
                this.label = "";
                return;
            }
        }
        // Keys other than P1, P2 and P3 fall through to the generic none label at the end.
        if (classify == 4) {
            if (str.equals("P1")) {
                this.label = RTMApplication.instance.getString(R.string.PRIORITY_HIGH);
                return;
            } else if (str.equals("P2")) {
                this.label = RTMApplication.instance.getString(R.string.PRIORITY_MEDIUM);
                return;
            } else if (str.equals("P3")) {
                this.label = RTMApplication.instance.getString(R.string.PRIORITY_LOW);
                return;
            }
        } else {
            if (classify == 7) {
                // A key that does not parse leaves this empty string and gives an empty label;
                // only a null result from formatInterval selects the no-estimate text.
                String str2 = "";
                try {
                    str2 = RTMApplication.instance.formatInterval(Integer.parseInt(str));
                } catch (Exception unused2) {
                }
                if (str2 != null) {
                    this.label = str2;
                    return;
                }
                this.label = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NO_ESTIMATE);
                return;
            }
            if (classify != 14) {
                if (classify == 9 || classify == 10 || classify == 11) {
                    try {
                        this.label = RTMApplication.instance.formatFriendlyDate(new Timestamp(Long.parseLong(str)), false);
                        return;
                    } catch (Exception unused3) {
                        this.label = "";
                        return;
                    }
                }
                // Any ordinal without its own branch shows the key itself.
                if (classify != 12) {
                    this.label = str;
                    return;
                }
                try {
                    // Example: key 3 gives the numbered postponed text with 3 filled in, while 0
                    // or an unparsable key gives the never-postponed text.
                    int parseInt = Integer.parseInt(str, 10);
                    if (parseInt != 0) {
                        if (parseInt == 1) {
                            this.label = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_POSTPONED_ONCE);
                            return;
                        } else {
                            this.label = String.format(RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_POSTPONED_NUM), "" + parseInt);
                            return;
                        }
                    }
                    this.label = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NEVER_POSTPONED);
                    return;
                } catch (Exception unused4) {
                    this.label = RTMApplication.instance.getString(R.string.INTERFACE_LIST_GROUP_NEVER_POSTPONED);
                    return;
                }
            }
            // Reached only for ordinal 14, which also reads the key as milliseconds.
            try {
                this.label = RTMApplication.instance.formatFriendlyDate(new Timestamp(Long.parseLong(str)), false);
                return;
            } catch (Exception unused5) {
                this.label = "";
                return;
            }
        }
        this.label = RTMApplication.instance.getString(R.string.TASKS_NONE);
    }
}
