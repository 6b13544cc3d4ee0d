/*
 * Holds final fields that map one row of a CompositeSortAdapter to the adapter supplying it, its
 * view type and its index inside that adapter. toString prints the source's iconTint, the type and
 * the position.
 */
package app.list;

public final class ListItem {
    public final CompositeSortAdapter owner;
    public final int position;
    public final CellListAdapter source;
    public final int type;

    public ListItem(CompositeSortAdapter compositeSortAdapter, CellListAdapter source, int type, int position) {
        this.owner = compositeSortAdapter;
        this.source = source;
        this.type = type;
        this.position = position;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("<Item - source: ");
        sb.append(Integer.valueOf(this.source.iconTint));
        sb.append(" type: ");
        sb.append(this.type);
        sb.append(" position: ");
        return sb.append(this.position).append(">").toString();
    }
}
