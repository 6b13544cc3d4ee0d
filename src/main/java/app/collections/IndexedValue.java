package app.collections;

/**
 * An item id with its index path (an RtmIndexPath) in a sectioned list.
 */
public final class IndexedValue {
    public Object id;
    public Object index;
}
