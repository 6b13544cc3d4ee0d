/*
 * Immutable record that ties a row of a MainListAdapter to the data source owning it, together
 * with the row's type and its index inside that source; toString prints the source's sourceKey, so
 * dataSource must be non-null.
 */
package app.datasource;

public final class DataSourceItem {
    public final MainListAdapter source;
    public final BaseDataSource dataSource;
    public final int type;
    public final int positionInDS;

    public DataSourceItem(MainListAdapter parent, BaseDataSource ds, int type, int position) {
        this.source = parent;
        this.dataSource = ds;
        this.type = type;
        this.positionInDS = position;
    }

    @Override
    public final String toString() {
        return new StringBuilder("<DSItem sourcE: ")
                .append(this.dataSource.sourceKey).append(" type: ")
                .append(this.type).append(" positionInDS: ").append(this.positionInDS).append(" >").toString();
    }
}
