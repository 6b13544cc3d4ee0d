/*
 * Doubly linked chain node pairing an item id with its mutable position.
 */
package app.tasks.sort;

public final class OrderNode {
    public OrderNode next;
    public final String name;
    public OrderNode prev;
    public int position;

    public OrderNode(String str, int i) {
        this.name = str;
        this.position = i;
    }
}
