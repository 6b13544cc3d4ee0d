/*
 * Orders tasks by the sort options of the owning SortSetting, and the first option that does not
 * tie decides. For each option, TaskGrouper supplies a value per task, which is compared as a
 * string, timestamp, single character or integer depending on the ordinal of the property code;
 * the option's direction is then applied. If there are no options at all and a position source is
 * set, tasks fall back to manual positions cached in each task's extras under key. The task id
 * breaks any remaining tie.
 */
package app.tasks.sort;

import app.model.SortableList;
import app.model.Task;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import time.Timestamp;
import app.style.ButtonStyleResolver;

public final class SortComparator implements Comparator {
    /**
     * Source of manual positions; it is null in the one-argument constructor, which disables the
     * fallback.
     */
    public final SortableList resolver;
    public final SortSetting owner;
    /**
     * Extras key under which a looked-up position is cached on each task.
     */
    public final String key;

    public SortComparator(SortSetting sortOption) {
        this.owner = sortOption;
        this.resolver = null;
        this.key = null;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i;
        int i2 = 0;
        Task task2 = (Task) obj;
        Task task22 = (Task) obj2;
        ArrayList arrayList = this.owner.sortOrders;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            SortOption sortOption = (SortOption) it.next();
            int i3 = sortOption.property;
            Object groupValue = TaskGrouper.getGroupValue(task2, i3);
            Object groupValue2 = TaskGrouper.getGroupValue(task22, i3);
            switch (ButtonStyleResolver.ordinal(i3)) {
                case 1:
                case 5:
                case 6:
                case 8:
                case 15:
                    String str = (String) groupValue;
                    String str2 = (String) groupValue2;
                    // Null strings rank before non-null ones, and non-null strings compare
                    // ignoring case.
                    if (str != null && str2 == null) {
                        i = 1;
                        break;
                    } else if (str2 != null && str == null) {
                        i = -1;
                        break;
                    } else if (str != null && str2 != null) {
                        int compareToIgnoreCase = str.compareToIgnoreCase(str2);
                        if (compareToIgnoreCase < 0) {
                            i = -1;
                            break;
                        } else if (compareToIgnoreCase <= 0) {
                            i = 0;
                            break;
                        } else {
                            i = 1;
                            break;
                        }
                    } else {
                        i = 0;
                        break;
                    }
                case 2:
                    Timestamp timestamp = (Timestamp) groupValue;
                    Timestamp timestamp2 = (Timestamp) groupValue2;
                    // Here non-null timestamps rank before null ones, the reverse of the string
                    // case.
                    if (timestamp != null && timestamp2 == null) {
                        i = -1;
                        break;
                    } else if (timestamp2 != null && timestamp == null) {
                        i = 1;
                        break;
                    } else if (timestamp != null && timestamp2 != null) {
                        long j = timestamp.millis;
                        long j2 = timestamp2.millis;
                        // 86,399,999 ms is one ms short of a day, so a task whose isRecurring flag
                        // is false compares as the end of its day. Example: with both tasks at the
                        // same midnight, the task with the flag set compares first.
                        if (!task2.isRecurring) {
                            j += 86399999;
                        }
                        if (!task22.isRecurring) {
                            j2 += 86399999;
                        }
                        if (j < j2) {
                            i = -1;
                            break;
                        } else if (j <= j2) {
                            i = 0;
                            break;
                        } else {
                            i = 1;
                            break;
                        }
                    } else {
                        i = 0;
                        break;
                    }
                case 3:
                case 9:
                case 10:
                case 11:
                case 14:
                    Timestamp timestamp3 = (Timestamp) groupValue;
                    Timestamp timestamp4 = (Timestamp) groupValue2;
                    if (timestamp3 != null && timestamp4 == null) {
                        i = -1;
                        break;
                    } else if (timestamp4 != null && timestamp3 == null) {
                        i = 1;
                        break;
                    } else if (timestamp3 != null && timestamp4 != null) {
                        long j3 = timestamp3.millis;
                        long j4 = timestamp4.millis;
                        if (j3 < j4) {
                            i = -1;
                            break;
                        } else if (j3 <= j4) {
                            i = 0;
                            break;
                        } else {
                            i = 1;
                            break;
                        }
                    } else {
                        i = 0;
                        break;
                    }
                case 4:
                    // Only the second character is compared, so both values must be non-null
                    // strings of at least two characters.
                    char charAt = ((String) groupValue).charAt(1);
                    char charAt2 = ((String) groupValue2).charAt(1);
                    if (charAt < charAt2) {
                        i = -1;
                        break;
                    } else if (charAt <= charAt2) {
                        i = 0;
                        break;
                    } else {
                        i = 1;
                        break;
                    }
                case 7:
                case 12:
                    Integer num = (Integer) groupValue;
                    Integer num2 = (Integer) groupValue2;
                    // Unboxing requires both integer values to be non-null.
                    if (num.intValue() > num2.intValue()) {
                        i = 1;
                        break;
                    } else if (num.intValue() >= num2.intValue()) {
                        i = 0;
                        break;
                    } else {
                        i = -1;
                        break;
                    }
                default:
                    i = 0;
                    break;
            }
            // options other than direction 2 reverse the result
            if (i == 1) {
                // Example: a raw result of -1 with direction 1 yields 1.
                i2 = sortOption.direction == 2 ? 1 : -1;
            } else if (i == -1) {
                i2 = sortOption.direction == 2 ? -1 : 1;
            } else {
                i2 = 0;
            }
            // Later options are not evaluated once one decides.
            if (i2 != 0) {
                break;
            }
        }
        // The fallback runs only when the option list is empty, not when the options merely tie.
        if (i2 == 0 && arrayList.size() == 0 && this.resolver != null) {
            String str3 = this.key;
            Integer position = (Integer) task2.extras.get(str3);
            // A found position is cached; a null lookup is not cached and is retried on the next
            // comparison.
            if (position == null) {
                position = this.resolver.getPosition(task2.taskId);
                if (position != null) {
                    task2.extras.put(str3, position);
                }
            }
            if (position == null) {
                // Tasks without a position sort after positioned ones.
                position = Integer.MAX_VALUE;
            }
            String str4 = this.key;
            Integer position2 = (Integer) task22.extras.get(str4);
            if (position2 == null) {
                position2 = this.resolver.getPosition(task22.taskId);
                if (position2 != null) {
                    task22.extras.put(str4, position2);
                }
            }
            if (position2 == null) {
                position2 = Integer.MAX_VALUE;
            }
            if (position.intValue() > position2.intValue()) {
                i2 = 1;
            } else if (position.intValue() < position2.intValue()) {
                i2 = -1;
            }
        }
        // Task id order keeps distinct tasks from comparing equal when everything else ties.
        return i2 == 0 ? task2.taskId.compareTo(task22.taskId) : i2;
    }

    public SortComparator(SortSetting sortOption, SortableList sortableList, String str) {
        this.owner = sortOption;
        this.resolver = sortableList;
        this.key = str;
    }
}
