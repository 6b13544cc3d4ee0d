/*
 * Sorts model items for display, and kind picks the item type: 0 contacts, 1 task contexts, 2 task
 * lists, 3 places, and any other value plain id strings. Each branch ranks by ItemOrder.positionOf
 * for the item's id and then breaks ties with a second key, so items that the ordering places
 * alike still sort in a fixed way. The comparator is raw, so an object that is not of the kind's
 * type fails with a ClassCastException at the cast.
 */
package app.tasks.sort;

import app.model.Contact;
import app.model.Place;
import app.model.TaskContext;
import app.model.TaskList;
import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {
    public final int kind;
    public final ItemOrder ordering;

    /**
     * The constructor takes the ordering first and the kind second, the reverse of the field
     * order.
     */
    public ItemOrderComparator(ItemOrder itemOrder, int i) {
        this.kind = i;
        this.ordering = itemOrder;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Contact contact = (Contact) obj;
                Contact contact2 = (Contact) obj2;
                String str = contact.id;
                ItemOrder itemOrder = this.ordering;
                int compareTo = itemOrder.positionOf(str).compareTo(itemOrder.positionOf(contact2.id));
                // When positions tie, contacts fall back to their names, ignoring case, so two
                // contacts with equal position and name compare as 0.
                return compareTo == 0 ? contact.getName().compareToIgnoreCase(contact2.getName()) : compareTo;
            case 1:
                TaskContext taskContext = (TaskContext) obj;
                TaskContext taskContext2 = (TaskContext) obj2;
                String str2 = taskContext.id;
                ItemOrder itemOrder2 = this.ordering;
                int compareTo2 = itemOrder2.positionOf(str2).compareTo(itemOrder2.positionOf(taskContext2.id));
                // Contexts break ties by id, case-sensitive, so the result is 0 only for equal
                // ids.
                return compareTo2 == 0 ? taskContext.id.compareTo(taskContext2.id) : compareTo2;
            case 2:
                TaskList taskList = (TaskList) obj;
                TaskList taskList2 = (TaskList) obj2;
                // Plain lists, those with no filter, always come before smart lists. Within a
                // kind, the list's own position field decides before the ordering is consulted.
                boolean z = taskList.filter == null;
                boolean z2 = false;
                if (taskList2.filter == null) {
                    z2 = true;
                }
                if (z && !z2) {
                    return -1;
                }
                if (!z && z2) {
                    return 1;
                }
                // Example: lists at positions 2 and 5 return -1 at once, and positionOf is never
                // called for them.
                int i = taskList.position;
                int i2 = taskList2.position;
                if (i < i2) {
                    return -1;
                }
                if (i > i2) {
                    return 1;
                }
                String str3 = taskList.id;
                ItemOrder itemOrder3 = this.ordering;
                int compareTo3 = itemOrder3.positionOf(str3).compareTo(itemOrder3.positionOf(taskList2.id));
                // Lists tie on the ordering only when they share filter kind and position field;
                // the id then settles it, case-sensitive.
                return compareTo3 == 0 ? taskList.id.compareTo(taskList2.id) : compareTo3;
            case 3:
                Place place = (Place) obj;
                Place place2 = (Place) obj2;
                String str4 = place.id;
                ItemOrder itemOrder4 = this.ordering;
                int compareTo4 = itemOrder4.positionOf(str4).compareTo(itemOrder4.positionOf(place2.id));
                // Places, like contacts, break ties by name ignoring case.
                return compareTo4 == 0 ? place.name.compareToIgnoreCase(place2.name) : compareTo4;
            default:
                // Any kind other than 0 to 3, including a negative one, treats both arguments as
                // id strings and compares their positions directly.
                String str5 = (String) obj;
                String str6 = (String) obj2;
                ItemOrder itemOrder5 = this.ordering;
                int compareTo5 = itemOrder5.positionOf(str5).compareTo(itemOrder5.positionOf(str6));
                return compareTo5 == 0 ? str5.compareToIgnoreCase(str6) : compareTo5;
        }
    }
}
