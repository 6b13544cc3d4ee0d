/*
 * Keeps item ids in one custom order as a doubly linked chain of OrderNode objects whose positions
 * are spaced 256 apart, which leaves room to insert an item between neighbours. The constructor
 * builds the chain from a map of id to the id it follows. moveItem and computeMoves relink nodes
 * and assign midpoint positions. parentMap converts the chain back to that map shape, so
 * applyMapping can rename ids in it. Every method reads or changes the shared nodes map and its
 * nodes in place.
 */
package app.tasks.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ItemOrder {
    /**
     * Maps id to node and always holds a node named HEAD after construction; HEAD stands for a
     * null predecessor.
     */
    public final HashMap nodes = new HashMap();

    /**
     * Example: {a: null, b: a, c: b} gives the child map {HEAD: a, a: b, b: c}, the start set
     * {HEAD} and the chain HEAD 1, a 257, b 513, c 769.
     */
    public ItemOrder(HashMap hashMap) {
        String str = "HEAD";
        int i = 1;
        // Seeded before the check, so a null or empty map still yields a lone HEAD at position 1.
        this.nodes.put("HEAD", new OrderNode("HEAD", 1));
        if (hashMap != null && hashMap.size() != 0) {
            this.nodes.clear();
            this.nodes.put("HEAD", new OrderNode("HEAD", 1));
            // child id keyed by the id it follows
            HashMap hashMap2 = new HashMap();
            // ids that are followed by something but follow nothing in the map
            HashMap hashMap3 = new HashMap();
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                String str2 = (String) entry.getKey();
                String str3 = (String) entry.getValue();
                if (hashMap3.containsKey(str2)) {
                    hashMap3.remove(str2);
                }
                // A predecessor that is not itself a key can start a chain.
                if (!hashMap.containsKey(str3)) {
                    hashMap3.put(str3 != null ? str3 : "HEAD", Boolean.TRUE);
                }
                if (str3 == null) {
                    str3 = "HEAD";
                }
                // Each predecessor keeps one child: if two ids follow the same one, the last put
                // wins and the other id gets no node.
                hashMap2.put(str3, str2);
            }
            ArrayList arrayList = new ArrayList(hashMap3.keySet());
            // HEAD starts the walk when it is among the starts, otherwise the smallest start in
            // String order does; only that one chain is walked.
            Collections.sort(arrayList);
            if (arrayList.size() != 0) {
                String str4 = (String) arrayList.get(0);
                int indexOf = arrayList.indexOf("HEAD");
                OrderNode orderNode = null;
                if (indexOf == -1) {
                    str = str4;
                }
                // walk the chain from its start, spacing positions 256 apart
                while (str != null) {
                    OrderNode orderNode2 = new OrderNode(str, i);
                    orderNode2.prev = orderNode;
                    if (orderNode != null) {
                        orderNode.next = orderNode2;
                    }
                    // A walk that starts at HEAD replaces the seeded HEAD node with this linked
                    // one.
                    this.nodes.put(str, orderNode2);
                    str = (String) hashMap2.get(str);
                    i += 256;
                    orderNode = orderNode2;
                }
            }
        }
    }

    /**
     * Returns null when no mapping key names a non-HEAD node; otherwise renames each id and its
     * predecessor where a mapping exists. Example: {a: HEAD, b: a} with {a: x} gives {x: HEAD, b:
     * x}.
     */
    public final HashMap applyMapping(HashMap hashMap) {
        HashMap parentMap = parentMap();
        boolean z = false;
        Iterator it = hashMap.keySet().iterator();
        while (true) {
            if (it.hasNext()) {
                if (parentMap.containsKey((String) it.next())) {
                    z = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (!z) {
            return null;
        }
        HashMap hashMap2 = new HashMap(parentMap.size());
        for (String str : (Set<String>) parentMap.keySet()) {
            String str2 = (String) parentMap.get(str);
            String str3 = (String) hashMap.get(str);
            String str4 = str2 != null ? (String) hashMap.get(str2) : null;
            if (str3 == null) {
                str3 = str;
            }
            if (str4 != null) {
                str2 = str4;
            }
            hashMap2.put(str3, str2);
        }
        return hashMap2;
    }

    /**
     * With several targets, ids[i] moves after targets[i], so the target list must be at least as
     * long as the id list. With one target, the ids are chained behind it in list order, and an
     * empty target list throws.
     */
    public final ArrayList computeMoves(ArrayList arrayList, ArrayList arrayList2) {
        ArrayList arrayList3 = new ArrayList(arrayList.size() + arrayList2.size());
        if (arrayList2.size() > 1) {
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList3.addAll(moveItem((String) arrayList.get(i), (String) arrayList2.get(i)));
            }
        } else {
            String str = (String) arrayList2.get(0);
            if (str == null) {
                str = "HEAD";
            }
            // This changes the caller's list. Example: [x, y] with target t becomes [t, x, y],
            // then x moves after t and y moves after x.
            arrayList.add(0, str);
            int i2 = 0;
            while (i2 < arrayList.size() && i2 != arrayList.size() - 1) {
                int i3 = i2 + 1;
                arrayList3.addAll(moveItem((String) arrayList.get(i3), (String) arrayList.get(i2)));
                i2 = i3;
            }
        }
        // Drops ids reported by several moves and keeps first-seen order.
        return new ArrayList(new LinkedHashSet(arrayList3));
    }

    /**
     * Returns str with its old and new next ids, or an empty list when str equals str2 or already
     * follows it. If str2 has no node, str stays in nodes but unlinked, so parentMap then reports
     * it as following HEAD.
     */
    public final ArrayList moveItem(String str, String str2) {
        String str3;
        OrderNode orderNode;
        if (!str.equals(str2)) {
            HashMap hashMap = this.nodes;
            OrderNode orderNode2 = (OrderNode) hashMap.get(str);
            String str4 = null;
            if (orderNode2 != null) {
                orderNode = orderNode2.prev;
            } else {
                orderNode = null;
            }
            String str5 = orderNode != null ? orderNode.name : null;
            if ((str5 == null ? "" : str5).equals(str2)) {
                return new ArrayList(0);
            }
            ArrayList arrayList = new ArrayList();
            arrayList.add(str);
            OrderNode orderNode3 = (OrderNode) hashMap.get(str);
            if (orderNode3 != null) {
                OrderNode orderNode4 = orderNode3.next;
                OrderNode orderNode5 = orderNode3.prev;
                if (orderNode4 != null) {
                    orderNode4.prev = orderNode5;
                    str3 = orderNode4.name;
                } else {
                    str3 = null;
                }
                if (orderNode5 != null) {
                    orderNode5.next = orderNode4;
                }
                orderNode3.next = null;
                orderNode3.prev = null;
            } else {
                str3 = null;
            }
            if (str3 != null) {
                arrayList.add(str3);
            }
            OrderNode orderNode6 = str2 != null ? (OrderNode) hashMap.get(str2) : null;
            if (orderNode6 != null) {
                OrderNode orderNode7 = orderNode6.next;
                int i = orderNode6.position;
                // With no next node the gap is 256, the same spacing the constructor uses.
                int i2 = orderNode7 != null ? orderNode7.position : i + 256;
                OrderNode orderNode8 = (OrderNode) hashMap.get(str);
                if (orderNode8 == null) {
                    orderNode8 = new OrderNode(str, i);
                    hashMap.put(str, orderNode8);
                }
                orderNode8.prev = orderNode6;
                orderNode8.next = orderNode7;
                orderNode6.next = orderNode8;
                if (orderNode7 != null) {
                    orderNode7.prev = orderNode8;
                    str4 = orderNode7.name;
                }
                int i3 = i2 - i;
                if (i3 < 2) {
                    // no room between neighbours: renumber the whole chain
                    OrderNode orderNode9 = orderNode8;
                    // Renumbers from the first node of the moved node's chain, giving 1, 257, 513
                    // and so on.
                    while (orderNode9.prev != null) {
                        orderNode9 = orderNode9.prev;
                    }
                    int i4 = 1;
                    while (orderNode9 != null) {
                        orderNode9.position = i4;
                        orderNode9 = orderNode9.next;
                        i4 += 256;
                    }
                } else {
                    // The int division truncates before ceil. Example: target 257 with next 513
                    // gives 257 + 128 = 385, and a gap of 3 gives an offset of 1.
                    orderNode8.position = i + ((int) Math.ceil(i3 / 2));
                }
            }
            if (str4 != null) {
                arrayList.add(str4);
            }
            return arrayList;
        }
        return new ArrayList(0);
    }

    /**
     * Any node without a prev, linked or not, maps to HEAD.
     */
    public final HashMap parentMap() {
        HashMap hashMap = this.nodes;
        if (hashMap == null) {
            return new HashMap(1);
        }
        HashMap hashMap2 = new HashMap(hashMap.size());
        for (String str : (Set<String>) hashMap.keySet()) {
            OrderNode orderNode = (OrderNode) hashMap.get(str);
            if (!str.equals("HEAD")) {
                OrderNode orderNode2 = orderNode.prev;
                String str2 = orderNode2 != null ? orderNode2.name : null;
                if (str2 == null) {
                    str2 = "HEAD";
                }
                hashMap2.put(str, str2);
            }
        }
        return hashMap2;
    }

    /**
     * Unknown ids get Integer.MAX_VALUE, so they sort last in ascending order.
     */
    public final Integer positionOf(String str) {
        OrderNode orderNode = (OrderNode) this.nodes.get(str);
        return Integer.valueOf(orderNode != null ? orderNode.position : Integer.MAX_VALUE);
    }
}
