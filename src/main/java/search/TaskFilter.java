package search;

import android.location.Location;

import app.datetime.TimeRange;
import app.filter.BaseFilter;
import app.model.Contact;
import app.model.Note;
import app.model.Place;
import app.model.Task;
import app.model.TaskList;
import app.qualedex.ItemMap;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import time.Timestamp;

/**
 * Matches tasks against the terms of an app.filter.SearchQuery: "(", ")", "AND", "OR", "NOT" and
 * String[] {key, value}. NOT binds tightest, then AND (also between terms written side by side),
 * then OR. A plain word (key "") matches the task name, and no terms at all match every task.
 * Several Task fields hold other columns (see AppDataSync.buildTask): postponedAt is
 * date_completed, completedAt date_added, isNote completed, notes the rrule, locationName the
 * estimate, tags the url, recurrence the source, order the postponed count, repeatRule the
 * assignee and timeEstimate the assigner.
 */
public class TaskFilter extends BaseFilter {
    /** The keys in the case SearchOverlay.prefixKeywords writes them. */
    public static final ArrayList<String> KEYWORDS = new ArrayList<>(Arrays.asList("name", "list",
            "listContains", "listId", "priority", "status", "tag", "tagContains", "isTagged", "location",
            "locationContains", "locationId", "isLocated", "locatedWithin", "locationWithin", "isGiven",
            "givenTo", "givenBy", "isShared", "isRepeating", "isSubtask", "hasSubtasks", "hasNotes",
            "noteContains", "hasURL", "hasTimeEstimate", "timeEstimate", "postponed", "source", "due",
            "dueBefore", "dueAfter", "dueWithin", "start", "startBefore", "startAfter", "startWithin",
            "completed", "completedBefore", "completedAfter", "completedWithin", "added", "addedBefore",
            "addedAfter", "addedWithin", "updated", "updatedBefore", "updatedAfter", "updatedWithin"));
    /** The date fields, each with the before, after and within forms. */
    static final String[] DATE_KEYS = {"due", "start", "completed", "added", "updated"};

    public final ArrayList terms;
    /**
     * The widgets pass true: the places within a distance are then kept in app.locationMap, which
     * RTMApplication clears when the device moves. Otherwise they are found again on each search.
     */
    public final boolean cachePlaces;
    public final RTMApplication app = RTMApplication.instance;
    /** For each distance, the places within it by id. */
    public HashMap places;
    /** Index of the next term while one task is matched. */
    public int position;

    public TaskFilter(ItemMap tasks, ArrayList terms, boolean cachePlaces) {
        super(tasks);
        this.terms = terms;
        this.cachePlaces = cachePlaces;
    }

    @Override
    public ArrayList search(boolean topmostOnly, boolean background) {
        this.places = this.cachePlaces ? this.app.locationMap : new HashMap();
        return super.search(topmostOnly, background);
    }

    @Override
    public boolean matches(Task task) {
        this.position = 0;
        boolean result = matchOr(task);
        // A stray ")" is skipped, and the terms after it must match too.
        while (this.position < this.terms.size()) {
            this.position++;
            result &= matchOr(task);
        }
        return result;
    }

    // Every branch reads its terms, even when the result is already known, so position moves on.
    public final boolean matchOr(Task task) {
        boolean result = matchAnd(task);
        while (this.position < this.terms.size() && "OR".equals(this.terms.get(this.position))) {
            this.position++;
            result |= matchAnd(task);
        }
        return result;
    }

    public final boolean matchAnd(Task task) {
        boolean result = matchNot(task);
        while (this.position < this.terms.size() && !")".equals(this.terms.get(this.position))
                && !"OR".equals(this.terms.get(this.position))) {
            if ("AND".equals(this.terms.get(this.position))) this.position++;
            result &= matchNot(task);
        }
        return result;
    }

    // Nothing left, as after a trailing operator, matches.
    public final boolean matchNot(Task task) {
        if (this.position >= this.terms.size()) return true;
        Object term = this.terms.get(this.position++);
        if ("NOT".equals(term)) return !matchNot(task);
        if ("(".equals(term)) {
            boolean result = matchOr(task);
            if (this.position < this.terms.size()) this.position++;
            return result;
        }
        if (!(term instanceof String[])) return true;
        String[] pair = (String[]) term;
        return matchTerm(task, pair[0].toLowerCase(Locale.US), pair[1]);
    }

    public final boolean matchTerm(Task task, String key, String value) {
        boolean yes = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t");
        switch (key) {
            case "":
            case "name":
                return contains(task.name, value);
            case "list":
                return value.equalsIgnoreCase(this.app.getListName(task.listId));
            case "listcontains":
                return contains(this.app.getListName(task.listId), value);
            case "listid":
                return value.equals(task.listId);
            case "priority":
                // "1", "2", "3" and "N" stand for P1, P2, P3 and PN.
                return task.getPriorityName().equalsIgnoreCase(value.toUpperCase(Locale.US).startsWith("P") ? value : "P" + value);
            case "status":
                return task.isNote == value.equalsIgnoreCase("completed");
            case "tag":
            case "tagcontains": {
                HashMap tags = (HashMap) this.app.tagsBySeriesId.get(task.seriesId);
                if (tags != null) {
                    for (Object tag : tags.keySet()) {
                        if (key.equals("tag") ? value.equalsIgnoreCase((String) tag) : contains((String) tag, value)) return true;
                    }
                }
                return false;
            }
            case "istagged": {
                HashMap tags = (HashMap) this.app.tagsBySeriesId.get(task.seriesId);
                return (tags != null && tags.size() > 0) == yes;
            }
            case "location":
            case "locationcontains": {
                String placeId = (String) this.app.locationIdBySeriesId.get(task.seriesId);
                if (placeId == null) return false;
                String name = this.app.getLocationName(placeId);
                return key.equals("location") ? value.equalsIgnoreCase(name) : contains(name, value);
            }
            case "locationid":
                return value.equals(this.app.locationIdBySeriesId.get(task.seriesId));
            case "islocated":
                return (this.app.locationIdBySeriesId.get(task.seriesId) != null) == yes;
            case "locatedwithin":
            case "locationwithin": {
                String placeId = (String) this.app.locationIdBySeriesId.get(task.seriesId);
                return placeId != null && placesWithin(value).containsKey(this.app.resolveLocation(placeId));
            }
            case "isgiven":
                return (task.repeatRule != null) == yes;
            case "givento":
                return isContact(task.repeatRule, value);
            case "givenby":
                return isContact(task.timeEstimate, value);
            case "isshared": {
                // A list is shared when more than one contact holds a permission on it.
                TaskList list = (TaskList) this.app.listCacheA.get(task.listId);
                return (list != null && list.permissions != null && list.permissions.size() > 1) == yes;
            }
            case "isrepeating":
                return (task.notes != null) == yes;
            case "issubtask":
                return (task.parentTaskId != null) == yes;
            case "hassubtasks": {
                HashMap children = (HashMap) this.app.childIdsByParentId.get(task.taskId);
                return (children != null && children.size() > 0) == yes;
            }
            case "hasnotes": {
                ArrayList notes = this.app.getNotes(task.seriesId);
                return (notes != null && notes.size() > 0) == yes;
            }
            case "notecontains": {
                ArrayList notes = this.app.getNotes(task.seriesId);
                if (notes != null) {
                    for (Object note : notes) {
                        if (contains(((Note) note).title, value) || contains(((Note) note).content, value)) return true;
                    }
                }
                return false;
            }
            case "hasurl":
                return (task.tags != null && task.tags.length() > 0) == yes;
            case "hastimeestimate":
                return (task.locationName != null && task.locationName.length() > 0) == yes;
            case "timeestimate":
                // Minutes, as in "30 minutes", "<1 hour" or ">2 hours".
                return task.locationName != null && compare(this.app.getPosition(task.locationName), value, false);
            case "postponed":
                return compare(task.order, value, true);
            case "source":
                return value.equalsIgnoreCase(task.recurrence);
        }
        Timestamp[] dates = {task.dueDate, task.startDate, task.postponedAt, task.completedAt, task.updatedAt};
        for (int i = 0; i < DATE_KEYS.length; i++) {
            if (key.startsWith(DATE_KEYS[i])) {
                // Completed, added and updated dates lie behind, so their ranges count back.
                return matchDate(dates[i], key.substring(DATE_KEYS[i].length()), value, i >= 2);
            }
        }
        return false;
    }

    /**
     * due:today holds the whole day, before: is earlier than its start and after: from the next
     * day on. within: takes "<amount> <unit> [of <date>]" (app.parseDueDate), and "never" matches
     * no date.
     */
    public final boolean matchDate(Timestamp date, String form, String value, boolean past) {
        if (value.equalsIgnoreCase("never")) return form.length() == 0 && date == null;
        if (date == null) return false;
        if (form.equals("within")) {
            TimeRange range = this.app.parseDueDate(value, past);
            return range != null && date.millis >= range.start && date.millis < range.end;
        }
        ArrayList parsed = this.app.findDueTasks(value);
        if (parsed == null || parsed.size() == 0) return false;
        Timestamp day = ((Timestamp) parsed.get(0)).startOfDay();
        long start = day.millis;
        long end = day.plusDays(1).millis;
        if (form.length() == 0) return date.millis >= start && date.millis < end;
        if (form.equals("before")) return date.millis < start;
        if (form.equals("after")) return date.millis >= end;
        return false;
    }

    /**
     * "me" is the current user; anything else may be the contact's id, user name or email.
     */
    public final boolean isContact(String contactId, String value) {
        if (contactId == null) return false;
        if (value.equalsIgnoreCase("me")) {
            Contact me = this.app.getCurrentContact();
            return me != null && contactId.equalsIgnoreCase(me.id);
        }
        if (contactId.equalsIgnoreCase(value)) return true;
        Contact contact = (Contact) this.app.contactsById.get(this.app.resolveContactId(contactId));
        return contact != null && (value.equalsIgnoreCase(contact.userName) || value.equalsIgnoreCase(contact.email));
    }

    /**
     * The ids of the places within a distance such as "1 mi", "500 m", "2 km" or "300 ft" of the
     * device's last known location; none without a location.
     */
    public final HashMap placesWithin(String distance) {
        HashMap ids = (HashMap) this.places.get(distance);
        if (ids != null) return ids;
        ids = new HashMap();
        Location here = this.app.getLastLocation();
        String[] parts = distance.trim().split("\\s+");
        try {
            float metres = Float.parseFloat(parts[0]);
            String unit = parts.length > 1 ? parts[1].toLowerCase(Locale.US) : "m";
            metres *= unit.startsWith("mi") ? 1609.344f : unit.startsWith("k") ? 1000f : unit.startsWith("f") ? 0.3048f : 1f;
            float[] result = new float[1];
            for (Object value : this.app.locationsById.values()) {
                Place place = (Place) value;
                if (here == null || place.dateDeleted != null) continue;
                Location.distanceBetween(here.getLatitude(), here.getLongitude(), place.latitude, place.longitude, result);
                if (result[0] <= metres) ids.put(place.id, place);
            }
        } catch (NumberFormatException e) {
            // A distance that does not parse holds no place.
        }
        this.places.put(distance, ids);
        return ids;
    }

    public static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    /**
     * The value is a number, or a number after "<" or ">"; estimates are read as minutes.
     */
    public final boolean compare(int number, String value, boolean plain) {
        String text = value.trim();
        char sign = text.length() > 0 ? text.charAt(0) : ' ';
        if (sign == '<' || sign == '>') text = text.substring(1).trim();
        int other;
        try {
            other = plain ? Integer.parseInt(text) : this.app.getPosition(text);
        } catch (NumberFormatException e) {
            return false;
        }
        return sign == '<' ? number < other : sign == '>' ? number > other : number == other;
    }
}
