/*
 * Holds many unrelated orderings in one Comparator, chosen by compareBy. Each case casts both
 * arguments to the type it expects and compares them on its own keys, so an instance must only be
 * given objects of its mode's type. Mode 0 orders recurrence entries and getInstance shares one
 * mode-12 instance. Any mode outside 0 to 22 compares byte arrays by length. equals behaves
 * differently only in mode 2.
 */
package app.recurrence;

import android.view.View;

import app.model.Contact;
import app.model.ContactRecord;
import app.model.FileService;
import app.model.Note;
import app.model.Place;
import app.model.Reminder;
import app.model.RtmAttachment;
import app.model.Task;
import app.model.TaskList;
import app.tasks.sort.SortOption;
import digest.DigestItem;
import time.Timestamp;
import app.ui.ListRow;

import com.zenderex.MobileRTM.Linkify.LinkMatch;
import com.zenderex.MobileRTM.RTMApplication;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class SortComparator implements Comparator {
    
    /**
     * Created by getInstance on its first call and reused after that.
     */
    public static SortComparator onLinkLocationCompareBy;
    public final int compareBy;
    
    public SortComparator(int i) {
        this.compareBy = i;
    }
    
    public static SortComparator getInstance() {
        if (onLinkLocationCompareBy == null) {
            onLinkLocationCompareBy = new SortComparator(12);
        }
        return onLinkLocationCompareBy;
    }
    
    @Override
    public int compare(Object obj, Object obj2) {
        // Scratch variables shared by the cases: in the date cases i3 and i become 1 when the
        // first or second object lacks a date, and i2 holds the second priority character.
        int i = 0;
        int i2 = 1;
        int i3;
        Timestamp timestamp;
        Timestamp timestamp2;
        long j;
        long j2;
        switch (this.compareBy) {
            case 0:
                // Ascending by the packed key from RuleEntry.advance, compared with < and ==
                // rather than by subtracting the two longs.
                return ((RuleEntry) obj).key < ((RuleEntry) obj2).key ? -1 : ((RuleEntry) obj).key == ((RuleEntry) obj2).key ? 0 : 1;
            case 1:
                // Ascending by each view's top edge.
                return ((View) obj).getTop() - ((View) obj2).getTop();
            case 2:
                LinkMatch linkMatch = (LinkMatch) obj;
                LinkMatch linkMatch2 = (LinkMatch) obj2;
                i3 = linkMatch.start;
                i2 = linkMatch2.start;
                // Ascending by start position; when starts are equal, the match with the larger
                // end comes first, and identical spans compare as 0.
                return i3 < i2 ? -1 : i3 == i2 ? i3 <= i2 ? linkMatch.end >= linkMatch2.end ? linkMatch.end <= linkMatch2.end ? 0 : -1 : 1 : -1 : 1;
            case 3:
                // Ascending by the Integer stored under position in each map; equal positions give
                // 0.
                int intValue = ((Integer) ((HashMap) obj).get("position")).intValue();
                int intValue2 = ((Integer) ((HashMap) obj2).get("position")).intValue();
                if (intValue != intValue2) {
                    return intValue > intValue2 ? 1 : -1;
                }
                return 0;
            case 4:
                if (((Task) obj).startDate != null) {
                    j = ((Task) obj).startDate.millis;
                    i3 = 0;
                } else {
                    j = 0;
                    i3 = 1;
                }
                if (((Task) obj2).startDate != null) {
                    j2 = ((Task) obj2).startDate.millis;
                } else {
                    i = 1;
                    j2 = 0;
                }
                // Tasks without a start date come first, followed by later start dates before
                // earlier ones.
                if ((i3 != 0 && i == 0) || (i3 == 0 && i == 0 && j > j2)) {
                    return -1;
                }
                if ((i3 == 0 && i != 0) || (i3 == 0 && i == 0 && j < j2)) {
                    return 1;
                }
                String priorityName = ((Task) obj).getPriorityName();
                String priorityName2 = ((Task) obj2).getPriorityName();
                // Ties are broken by the second character of the priority name, with PN counted as
                // '4'. The lower character sorts first, and names are compared ignoring case after
                // that.
                int charAt = (priorityName.equals("PN") ? '4' : priorityName.charAt(1));
                i2 = '4';
                if (!priorityName2.equals("PN")) {
                    i2 = priorityName2.charAt(1);
                }
                if (charAt < i2) {
                    return -1;
                }
                return charAt > i2 ? 1 : ((Task) obj).name.compareToIgnoreCase(((Task) obj2).name);
            case 5:
                return ((Contact) obj).getDisplayName().compareToIgnoreCase(((Contact) obj2).getDisplayName());
            case 6:
                if (((Task) obj).dueDate != null) {
                    j = ((Task) obj).dueDate.millis;
                    i3 = 0;
                } else {
                    j = 0;
                    i3 = 1;
                }
                if (((Task) obj2).dueDate != null) {
                    j2 = ((Task) obj2).dueDate.millis;
                } else {
                    i = 1;
                    j2 = 0;
                }
                // Ascending by due date with undated tasks last, then the same priority and name
                // tie-breaks as mode 4.
                if ((i3 == 0 && i != 0) || (i3 == 0 && i == 0 && j < j2)) {
                    return -1;
                }
                if ((i3 != 0 && i == 0) || (i3 == 0 && i == 0 && j > j2)) {
                    return 1;
                }
                String priorityName3 = ((Task) obj).getPriorityName();
                String priorityName4 = ((Task) obj2).getPriorityName();
                int charAt2 = (priorityName3.equals("PN") ? '4' : priorityName3.charAt(1));
                i2 = '4';
                if (!priorityName4.equals("PN")) {
                    i2 = priorityName4.charAt(1);
                }
                if (charAt2 < i2) {
                    return -1;
                }
                return charAt2 > i2 ? 1 : ((Task) obj).name.compareToIgnoreCase(((Task) obj2).name);
            case 7:
                TaskList taskList = (TaskList) obj;
                TaskList taskList2 = (TaskList) obj2;
                // Lists with no filter (plain lists) come first, then ascending sortOrder, then name
                // ignoring case, and finally id so distinct lists never tie.
                i3 = taskList.filter == null ? 1 : 0;
                if (taskList2.filter == null) {
                    i = 1;
                }
                if (i3 != 0 && i == 0) {
                    return -1;
                }
                if (i3 == 0 && i != 0) {
                    return 1;
                }
                if (taskList.sortOrder >= taskList2.sortOrder) {
                    return taskList.sortOrder > taskList2.sortOrder ? 1 : (i3 = taskList.getName().compareToIgnoreCase(taskList2.getName())) == 0 ? taskList.id.compareTo(taskList2.id) : i3;
                } else {
                    return -1;
                }
            case 8:
                // Ascending by place name, ignoring case.
                return ((Place) obj).name.compareToIgnoreCase(((Place) obj2).name);
            case 9:
                Task task = (Task) obj;
                Task task2 = (Task) obj2;
                // Name ignoring case comes first, then priority, then due date.
                int compareToIgnoreCase = task.name.compareToIgnoreCase(task2.name);
                if (compareToIgnoreCase != 0) {
                    return compareToIgnoreCase;
                }
                String priorityName5 = task.getPriorityName();
                String priorityName6 = task2.getPriorityName();
                int charAt3 = (priorityName5.equals("PN") ? '4' : priorityName5.charAt(1));
                i2 = '4';
                if (!priorityName6.equals("PN")) {
                    i2 = priorityName6.charAt(1);
                }
                if (charAt3 < i2) {
                    return -1;
                }
                if (charAt3 > i2) {
                    return 1;
                }
                timestamp = task.dueDate;
                // Due dates order as in mode 6, dated before undated and earlier before later; a
                // full tie returns 0.
                timestamp2 = task2.dueDate;
                if (timestamp == null) {
                    i = 1;
                }
                int i4 = timestamp2 == null ? 1 : 0;
                long j3 = timestamp != null ? timestamp.millis : 0;
                long j4 = timestamp2 != null ? timestamp2.millis : 0;
                return ((i == 0 && i4 != 0) || (i == 0 && i4 == 0 && j3 < j4)) ? -1 : ((i != 0 && i4 == 0) || (i == 0 && i4 == 0 && j3 > j4)) ? 1 : 0;
            case 10:
                Task task3 = (Task) obj;
                Task task4 = (Task) obj2;
                String priorityName7 = task3.getPriorityName();
                String priorityName8 = task4.getPriorityName();
                // Priority comes first, then ascending due date with undated tasks last.
                int charAt4 = (priorityName7.equals("PN") ? '4' : priorityName7.charAt(1));
                i2 = '4';
                if (!priorityName8.equals("PN")) {
                    i2 = priorityName8.charAt(1);
                }
                if (charAt4 < i2) {
                    return -1;
                }
                if (charAt4 > i2) {
                    return 1;
                }
                Timestamp timestamp3 = task3.dueDate;
                timestamp = task4.dueDate;
                i2 = timestamp3 == null ? 1 : 0;
                if (timestamp == null) {
                    i = 1;
                }
                long j5 = timestamp3 != null ? timestamp3.millis : 0;
                long j6 = timestamp != null ? timestamp.millis : 0;
                if ((i2 == 0 && i != 0) || (i2 == 0 && i == 0 && j5 < j6)) {
                    return -1;
                }
                // Remaining ties fall back to the case-insensitive name comparison.
                return ((i2 == 0 || i != 0) && (i2 != 0 || i != 0 || j5 <= j6)) ? task3.name.compareToIgnoreCase(task4.name) : 1;
            case 11:
                // Descending integer order.
                return ((Integer) obj).intValue() > ((Integer) obj2).intValue() ? -1 : ((Integer) obj).intValue() < ((Integer) obj2).intValue() ? 1 : 0;
            case 12:
                // Case-insensitive string order; this is the mode getInstance uses.
                return ((String) obj).compareToIgnoreCase((String) obj2);
            case 13:
                ListRow namedItem = (ListRow) obj;
                ListRow namedItem2 = (ListRow) obj2;
                // Case-sensitive comparison of the row titles.
                return namedItem.title.compareTo(namedItem2.title);
            case 14:
                Note note = (Note) obj;
                Note note2 = (Note) obj2;
                if (note.dateCreated != null) {
                    j = note.dateCreated.millis;
                    i3 = 0;
                } else {
                    j = 0;
                    i3 = 1;
                }
                if (note2.dateCreated != null) {
                    j2 = note2.dateCreated.millis;
                } else {
                    i = 1;
                    j2 = 0;
                }
                // Undated notes come first, then the newest creation date; ties fall back to id in
                // reverse order.
                if ((i3 == 0 && i != 0) || (i3 == 0 && i == 0 && j < j2)) {
                    return 1;
                }
                if ((i3 != 0 && i == 0) || (i3 == 0 && i == 0 && j > j2)) {
                    return -1;
                }
                return note.id.compareTo(note2.id) * -1;
            case 15:
                // Ascending by each map entry's value, which must be Comparable.
                return ((Comparable) ((Map.Entry) obj).getValue()).compareTo(((Map.Entry) obj2).getValue());
            case 16:
                // Each row is ordered by the creation date of its first member, newest first.
                ContactRecord contactRecord = (ContactRecord) ((ListRow) obj).members.get(0);
                ContactRecord contactRecord2 = (ContactRecord) ((ListRow) obj2).members.get(0);
                return -contactRecord.dateCreated.compareTo(contactRecord2.dateCreated);
            case 17:
                // Newest creation date first.
                return -((ContactRecord) obj).dateCreated.compareTo(((ContactRecord) obj2).dateCreated);
            case 18:
                // Case-sensitive natural string order.
                return ((String) obj).compareTo((String) obj2);
            case 19:
                RtmAttachment attachment = (RtmAttachment) obj;
                RtmAttachment attachment2 = (RtmAttachment) obj2;
                RTMApplication application = RTMApplication.instance;
                // Each attachment's file service is looked up by its fileServiceId through the
                // application instance, and ordering is by provider, then account id, then
                // attachment name, then id.
                FileService filterByName = application.getFilterByName(attachment.fileServiceId);
                FileService filterByName2 = application.getFilterByName(attachment2.fileServiceId);
                i3 = filterByName.provider.compareTo(filterByName2.provider);
                // Provider, account id and attachment name are all compared case-sensitively.
                if (i3 == 0) {
                    i3 = filterByName.accountId.compareTo(filterByName2.accountId);
                }
                if (i3 == 0) {
                    i3 = attachment.name.compareTo(attachment2.name);
                }
                return i3 == 0 ? attachment.id.compareTo(attachment2.id) : i3;
            case 20:
                FileService fileService = (FileService) obj;
                FileService fileService2 = (FileService) obj2;
                i3 = fileService.provider.compareTo(fileService2.provider);
                // Provider first, then account id, both case-sensitive.
                return i3 == 0 ? fileService.accountId.compareTo(fileService2.accountId) : i3;
            case 21:
                // Ascending by reminder id.
                return ((Reminder) obj).reminderId.compareTo(((Reminder) obj2).reminderId);
            case 22:
                DigestItem sortOption = (DigestItem) obj;
                DigestItem sortOption2 = (DigestItem) obj2;
                // Ascending by key.
                i3 = sortOption.key.compareTo(sortOption2.key);
                if (i3 == 0) {
                    // On equal keys the entry marked last goes after the other one.
                    return sortOption.last == sortOption2.last ? 0 : sortOption.last ? 1 : -1;
                } else {
                    return i3;
                }
            default:
                // Every compareBy value not handled above lands here and orders byte arrays by
                // length, shorter first.
                return ((byte[]) obj).length - ((byte[]) obj2).length;
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        // In mode 2, equals is always false, even for the same instance; every other mode keeps
        // Object's identity equality.
        switch (this.compareBy) {
            case 2:
                return false;
            default:
                return super.equals(obj);
        }
    }
}
